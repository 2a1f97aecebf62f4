/**
 * A stationary piece faces one of four directions and watches the player's row or column. Each
 * update calls checkFire. If the player is on that line with nothing in between, the piece marks
 * the player spotted and caught, switches its sprite, and sets fired. Until then it animates
 * board. After firing, and once the player's state is 5 and the game is not busy, it moves the
 * highlight and arrow items one tile per update toward the player and marks tiles along its line.
 * When they stop, it sets the player's state to 3. setupAnimations reads sprite.x and sprite.y, so
 * it needs the sprite already placed.
 */
public final class Arrow
  extends Piece
{
  /**
   * Idle animation, played by update only while the piece has not fired.
   */
  public Animation board = new Animation();
  /**
   * Set by checkFire and never cleared in this class, so the shot continues on every later update.
   */
  public boolean fired;
  /**
   * Leading tile item; it starts on the piece and moves toward the player.
   */
  public TileItem highlight = new TileItem();
  /**
   * Trailing tile item; it stays one tile behind highlight, on the side away from the facing
   * direction.
   */
  public TileItem arrow = new TileItem();
  
  /**
   * Directions 0 to 3 pick base tiles four apart (108, 112, 116, 120); the fired sprite set in
   * checkFire is base plus 3. Any other direction leaves tile 0.
   */
  public Arrow(int x, int y, int direction)
  {
    this.direction = direction;
    fired = false;
    int tile = 0;
    switch (this.direction)
    {
    case 0: 
      tile = 108;
      break;
    case 1: 
      tile = 112;
      break;
    case 2: 
      tile = 116;
      break;
    case 3: 
      tile = 120;
    }
    init(x, y, tile);
  }
  
  public final void resetFrame()
  {
    delay = 16;
    frame = 0;
    timer = 0;
  }
  
  /**
   * Direction 0 faces smaller tileY, 1 larger tileX, 2 larger tileY and 3 smaller tileX. For
   * example, direction 1 puts the arrow at sprite.x minus tileSize, one tile behind the highlight.
   */
  public final void setupAnimations()
  {
    switch (direction)
    {
    case 0: 
      board.set(108, 3, 3);
      highlight.index = 255;
      arrow.index = 267;
      arrow.y = (sprite.y + GameCanvas.tileSize);
      arrow.x = sprite.x;
      break;
    case 1: 
      board.set(112, 3, 3);
      highlight.index = 256;
      arrow.index = 268;
      arrow.y = sprite.y;
      arrow.x = (sprite.x - GameCanvas.tileSize);
      break;
    case 2: 
      board.set(116, 3, 3);
      highlight.index = 257;
      arrow.index = 269;
      arrow.y = (sprite.y - GameCanvas.tileSize);
      arrow.x = sprite.x;
      break;
    case 3: 
      board.set(120, 3, 3);
      highlight.index = 258;
      arrow.index = 270;
      arrow.y = sprite.y;
      arrow.x = (sprite.x + GameCanvas.tileSize);
    }
    highlight.x = sprite.x;
    highlight.y = sprite.y;
  }
  
  // fires when the player stands in the pointed direction with a clear line between
  public final void checkFire()
  {
    // Direction 0 example: with the arrow at (5,8) and the player at (5,3), both scans cover rows
    // 7 down to 4. If the player is at (5,7), both loops are empty and the arrow fires at once.
    Piece piece = null;
    switch (direction)
    {
    case 0: 
      if ((Piece.game.player.tileY < tileY) && (Piece.game.player.tileX == super.tileX))
      {
        for (int i = tileY - 1; i > Piece.game.player.tileY; i--) {
          // First pass: any tile between the two with a bit of 0x39 set blocks the shot.
          if ((Piece.game.map.tileFlags(super.tileX, i) & 0x39) != 0) {
            return;
          }
        }
        for (int i = tileY - 1; i > Piece.game.player.tileY; i--) {
          if ((piece = Piece.game.map.pieceAt(super.tileX, i)) != null)
          {
            // Second pass: a piece in the way lets the shot through only if it is type 11 or 12,
            // in state 1, and its target differs from its tile on the axis across this column.
            if ((piece.type != 11) && (piece.type != 12)) {
              return;
            }
            if ((piece.state != 1) || (piece.targetX == piece.tileX)) {
              return;
            }
          }
        }
        Piece.game.player.spotted = true;
        Piece.game.player.caught = true;
        sprite.index = 111;
        fired = true;
      }
      break;
    case 1: 
      if ((super.tileX < Piece.game.player.tileX) && (Piece.game.player.tileY == tileY))
      {
        for (int i = super.tileX + 1; i < Piece.game.player.tileX; i++) {
          if ((Piece.game.map.tileFlags(i, tileY) & 0x39) != 0) {
            return;
          }
        }
        for (int i = super.tileX + 1; i < Piece.game.player.tileX; i++) {
          if ((piece = Piece.game.map.pieceAt(i, tileY)) != null)
          {
            if ((piece.type != 11) && (piece.type != 12)) {
              return;
            }
            // On a row the test uses the Y axis, because a piece passes across a row by moving in
            // Y.
            if ((piece.state != 1) || (piece.targetY == piece.tileY)) {
              return;
            }
          }
        }
        Piece.game.player.spotted = true;
        Piece.game.player.caught = true;
        sprite.index = 115;
        fired = true;
      }
      break;
    case 2: 
      if ((tileY < Piece.game.player.tileY) && (Piece.game.player.tileX == super.tileX))
      {
        for (int i = tileY + 1; i < Piece.game.player.tileY; i++) {
          if ((Piece.game.map.tileFlags(super.tileX, i) & 0x39) != 0) {
            return;
          }
        }
        for (int i = tileY + 1; i < Piece.game.player.tileY; i++) {
          if ((piece = Piece.game.map.pieceAt(super.tileX, i)) != null)
          {
            if ((piece.type != 11) && (piece.type != 12)) {
              return;
            }
            if ((piece.state != 1) || (piece.targetX == piece.tileX)) {
              return;
            }
          }
        }
        Piece.game.player.spotted = true;
        Piece.game.player.caught = true;
        sprite.index = 119;
        fired = true;
      }
      break;
    case 3: 
      if ((Piece.game.player.tileX < super.tileX) && (Piece.game.player.tileY == tileY))
      {
        for (int i = super.tileX - 1; i > Piece.game.player.tileX; i--) {
          if ((Piece.game.map.tileFlags(i, tileY) & 0x39) != 0) {
            return;
          }
        }
        for (int i = super.tileX - 1; i > Piece.game.player.tileX; i--) {
          if ((piece = Piece.game.map.pieceAt(i, tileY)) != null)
          {
            if ((piece.type != 11) && (piece.type != 12)) {
              return;
            }
            if ((piece.state != 1) || (piece.targetY == piece.tileY)) {
              return;
            }
          }
        }
        Piece.game.player.spotted = true;
        Piece.game.player.caught = true;
        sprite.index = 123;
        fired = true;
      }
      break;
    }
  }
  
  public final void update()
  {
    // checkFire runs every update, even after firing, and can set the sprite and the player's
    // flags again.
    checkFire();
    if (!fired) {
      animate(board);
    }
    // The arrow advances only while the player is in state 5 and the game is not busy.
    if ((fired) && (Piece.game.player.state == 5) && (!Piece.game.busy))
    {
      halt();
      boolean advancing = true;
      int i;
      switch (direction)
      {
      case 0: 
        // Example with tileSize 16: the highlight at y 128 and the player sprite at y 64 step to
        // 112, 96 and 80. Then 80 > 80 is false, so advancing ends after three moves.
        if (highlight.y > Piece.game.player.sprite.y + GameCanvas.tileSize)
        {
          highlight.y -= GameCanvas.tileSize;
          arrow.y -= GameCanvas.tileSize;
        }
        else
        {
          advancing = false;
        }
        // Each update marks every tile of the column from the arrow's own row to row 0, not just
        // the tiles already crossed.
        for (i = tileY; i >= 0; i--) {
          Piece.game.map.markTile(super.tileX, i);
        }
        break;
      case 1: 
        if (highlight.x < Piece.game.player.sprite.x)
        {
          highlight.x += GameCanvas.tileSize;
          arrow.x += GameCanvas.tileSize;
        }
        else
        {
          advancing = false;
        }
        for (i = super.tileX; i < TileMap.columns; i++) {
          Piece.game.map.markTile(i, tileY);
        }
        break;
      case 2: 
        if (highlight.y < Piece.game.player.sprite.y - GameCanvas.tileSize)
        {
          highlight.y += GameCanvas.tileSize;
          arrow.y += GameCanvas.tileSize;
        }
        else
        {
          advancing = false;
        }
        for (i = tileY; i < TileMap.rows; i++) {
          Piece.game.map.markTile(super.tileX, i);
        }
        break;
      case 3: 
        if (highlight.x > Piece.game.player.sprite.x + GameCanvas.tileSize)
        {
          highlight.x -= GameCanvas.tileSize;
          arrow.x -= GameCanvas.tileSize;
        }
        else
        {
          advancing = false;
        }
        for (i = super.tileX; i >= 0; i--) {
          Piece.game.map.markTile(i, tileY);
        }
      }
      if (advancing)
      {
        // Both items are passed to addItem with 2 on every advancing update.
        Piece.game.addItem(highlight, 2);
        Piece.game.addItem(arrow, 2);
      }
      else
      {
        // When the arrow can no longer advance, the player's state changes from 5 to 3, so this
        // branch is not entered again.
        Piece.game.player.state = 3;
      }
    }
  }
}
