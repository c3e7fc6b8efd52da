package com.alvevel.smith.cfission;

import java.util.Stack;

/**
 * The <code>JJTCFissionState</code> class is for implementing syntax tree nodes in CFission parser.
 */
class JJTCFissionState 
{

  /**
   * nodes holds finished nodes. marks saves the enclosing scope's mark for each open scope. sp
   * counts the nodes, and mk is the value sp had when the current scope opened.
   */
  private Stack nodes;
  private SimpleIntStack marks;

  private int sp;		        // number of nodes on stack
  private int mk;			      // current mark
  private boolean node_created;
  /**
   * While false, push, pop and scope calls do nothing, and popNode and peekNode(int) return null,
   * until reset.
   */
  private boolean valid;

  /* Determines whether the current node was actually closed and
     pushed.  This should only be called in the final user action of a
     statement (or, if you want to be lazy, any other action without
     side-effects). */

  boolean nodeCreated() 
  {
    return node_created;
  }

  JJTCFissionState() 
  {
    nodes = new Stack();
    marks = new SimpleIntStack();
    sp = 0;
    mk = 0;
    valid = true;
  }
  
  void reset()
  {
    nodes.removeAllElements();
    marks.removeAllElements();
    sp = 0;
    mk = 0;
    valid = true;
  }

  void setValid(boolean valid)
  {
    this.valid = valid;
  }

  Node rootNode() 
  {
    return (Node)(nodes.elementAt(0));
  }

  void pushNode(Node n) 
  {
    if (!valid)
    {
      return;
    }
    nodes.push(n);
    ++sp;
  }

  Node popNode() 
  {
    return popNode(false);
  }

  Node popNode(boolean validate) 
  {
    if (!valid)
    {
      return null;
    }
    if (--sp < mk) 
    {
      // With validate, popping below the current scope's mark invalidates the state and throws.
      if (validate) 
      {
        setValid(false);
        throw new RuntimeException();
      }
      mk = marks.pop();
    }
    return (Node)nodes.pop();
  }

  Node peekNode() 
  {
    return (Node)nodes.peek();
  }

  Node peekNode(int deep) 
  {
    if (!valid)
    {
      return null;
    }
    // A deep of 0 is the top node, and 1 is the node below it.
    return (Node)nodes.get(nodes.size() - 1 - deep);
  }

  int nodeArity() 
  {
    return sp - mk;
  }


  void clearNodeScope(Node n) 
  {
    if (!valid)
    {
      return;
    }
    while (sp > mk) 
    {
      popNode();
    }
    // Discards the nodes pushed since the scope opened and restores the enclosing mark; n itself
    // is never pushed.
    mk = marks.pop();
  }


  void openNodeScope(Node n) 
  {
    if (!valid)
    {
      return;
    }
    // The enclosing mark is saved so that only nodes pushed after this point count as n's
    // children.
    marks.push(mk);
    mk = sp;
    n.jjtOpen();
  }


  /* A definite node is constructed from a specified number of
     children.  That number of nodes are popped from the stack and
     made the children of the definite node.  Then the definite node
     is pushed on to the stack. */

  void closeNodeScope(Node n, int num) 
  {
    if (!valid)
    {
      return;
    }
    mk = marks.pop();
    while (num-- > 0) 
    {
      Node c = popNode();
      c.jjtSetParent(n);
      // Indexes count down, so source order is kept. For pushed A, B, C: C becomes child 2, B
      // child 1, A child 0.
      n.jjtAddChild(c, num);
    }
    n.jjtClose();
    pushNode(n);
    node_created = true;
  }


  /* A conditional node is constructed if its condition is true.  All
     the nodes that have been pushed since the node was opened are
     made children of the conditional node, which is then pushed
     on to the stack.  If the condition is false the node is not
     constructed and they are left on the stack.	*/

  void closeNodeScope(Node n, boolean condition) 
  {
    if (!valid)
    {
      return;
    }
    if (condition) 
    {
      // Arity has to be read before mk is restored, because it is sp - mk of this scope.
      int a = nodeArity();
      mk = marks.pop();
      while (a-- > 0) 
      {
        Node c = popNode();
        c.jjtSetParent(n);
        n.jjtAddChild(c, a);
      }
      n.jjtClose();
      pushNode(n);
      node_created = true;
    } 
    else 
    {
      // With a false condition the children stay on the stack and fall into the enclosing scope.
      mk = marks.pop();
      node_created = false;
    }
  }
}
