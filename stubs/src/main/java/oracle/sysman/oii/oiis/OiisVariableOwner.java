// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oii.oiis;

// The checker's session context, which holds its variables.
public interface OiisVariableOwner
{
  // Returns the variable of that name, or null when it is not defined.
  OiisVariable getVariable(String name);
}
