package com.alvevel.smith.cfission;

import java.util.EmptyStackException;

/**
 * The <code>SimpleIntStack</code> class manages stacks of integers.
 */

class SimpleIntStack 
{
 
  private int[] stack;
  private int size;

  /**
   * Creates an empty Stack.
   */
  public SimpleIntStack() 
  {
    // The default capacity is 128. push doubles it when full, for example to 256 on the 129th
    // push.
    this.stack = new int[128];
    this.size = 0;
  }

  /**
   * Creates an empty Stack with initial capacity
   */
  public SimpleIntStack(int initialCapacity) 
  {
    // The capacity must be at least 1, since push grows the array by doubling.
    this.stack = new int[initialCapacity];
    this.size = 0;
  }
  
  /**
   * Removes top element from the Stack and returns it.
   */
  int pop() 
  {
    if (size > 0) 
    {
      size--;
      return stack[size];
    } 
    else 
    {
      // An empty pop throws rather than returning a sentinel, because any int may be a real mark.
      throw new EmptyStackException();
    }
  }

  /**
   * Before adding element double the array size if necessary.
   */
  void push(int obj) 
  {
    int[] tmpStack;

    if (size == stack.length) 
    {
      tmpStack = stack;
      stack = new int[tmpStack.length * 2];
      System.arraycopy(tmpStack, 0, stack, 0, tmpStack.length);
    }
    stack[size++] = obj;
  }
  
  /**
   * Remove all elements from stack.
   */
  void removeAllElements() 
  {
    // Only size is reset. The array and its old values are kept for reuse.
    size = 0;
  }
  
  /**
   * Returns the size of this stack.
   */
  int size() 
  {
    return size;
  }
}
