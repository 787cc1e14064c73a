// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipck;

public class OipckKnowledgeSourceException extends Exception
{
  public OipckKnowledgeSourceException(String message)
  {
    super(message);
  }
}
