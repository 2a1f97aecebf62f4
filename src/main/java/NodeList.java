/**
 * A doubly linked list of Piece objects that links them through each piece's own prev and next
 * fields, with one shared cursor (index and current) for iteration. A caller calls resetCursor,
 * then loops on next() and reads current. removeCurrent unlinks the cursor's piece and steps the
 * cursor back, so the following next() reaches that piece's successor. remove and clear reset the
 * cursor. Every removal calls release on the piece and clears its links. Because the links live in
 * the piece, a piece can belong to only one list at a time.
 */
public final class NodeList
{
  public int count = 0;
  private int index;
  public Piece current;
  private Piece head = null;
  private Piece tail = null;
  
  public NodeList()
  {
    index = -1;
    current = null;
  }
  
  public final void clear()
  {
    while (count > 0) {
      remove(tail);
    }
  }
  
  public final void resetCursor()
  {
    index = -1;
    current = null;
  }
  
  /**
   * Example with count 2: the first call moves from -1 to the head at index 0. The second moves to
   * index 1. The third fails, because 1 < 1 is false.
   */
  public final boolean next()
  {
    if ((index < count - 1) && (index > -1))
    {
      index += 1;
      current = current.next;
      return true;
    }
    if (index == -1)
    {
      index += 1;
      current = head;
      return true;
    }
    return false;
  }
  
  public final void remove(Piece piece)
  {
    // The case is chosen by the piece's own links. A piece with neither link is taken as the only
    // member, and count is set to 0.
    if ((piece.prev != null) && (piece.next != null))
    {
      piece.prev.next = piece.next;
      piece.next.prev = piece.prev;
      resetCursor();
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
    else if ((piece.prev == null) && (piece.next == null))
    {
      head = (tail = null);
      resetCursor();
      piece.release();
      piece.prev = null;
      piece.next = null;
      count = 0;
    }
    else if (piece == tail)
    {
      piece.prev.next = null;
      tail = piece.prev;
      resetCursor();
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
    else if (piece == head)
    {
      piece.next.prev = null;
      head = piece.next;
      resetCursor();
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
  }
  
  public final void removeCurrent()
  {
    Piece piece = current;
    if ((piece.prev != null) && (piece.next != null))
    {
      piece.prev.next = piece.next;
      piece.next.prev = piece.prev;
      // The cursor moves to the predecessor, so the next call to next() lands on the removed
      // piece's successor.
      current = piece.prev;
      index -= 1;
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
    else if ((piece.prev == null) && (piece.next == null))
    {
      head = (tail = null);
      current = piece.prev;
      index = -1;
      piece.release();
      piece.prev = null;
      piece.next = null;
      count = 0;
    }
    else if (piece == tail)
    {
      piece.prev.next = null;
      tail = piece.prev;
      current = piece.prev;
      index -= 1;
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
    else if (piece == head)
    {
      piece.next.prev = null;
      head = piece.next;
      // Removing the head sets current to null and index to -1, so next() restarts at the new
      // head.
      current = piece.prev;
      index -= 1;
      piece.release();
      piece.prev = null;
      piece.next = null;
      count -= 1;
    }
  }
  
  /**
   * Appends at the tail in O(1) and returns the same piece, so the call can be chained.
   */
  public final Piece add(Piece piece)
  {
    if (count == 0) {
      head = piece;
    }
    piece.prev = tail;
    piece.next = null;
    if (tail != null) {
      tail.next = piece;
    }
    tail = piece;
    count += 1;
    return piece;
  }
}
