// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcr;

public class OipcrExecuteRuleException extends Exception
{
  public OipcrExecuteRuleException(String id, String message)
  {
    super(message);
  }
}
