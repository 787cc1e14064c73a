// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcf;

public class OipcfExecuteFixUpRuleException extends Exception
{
  public OipcfExecuteFixUpRuleException(String id, String message)
  {
    super(message);
  }

  // The message is the cause's.
  public OipcfExecuteFixUpRuleException(Exception cause)
  {
    super(cause.getMessage(), cause);
  }
}
