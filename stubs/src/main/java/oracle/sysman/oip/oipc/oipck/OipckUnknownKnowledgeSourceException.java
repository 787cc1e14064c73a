// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipck;

public class OipckUnknownKnowledgeSourceException extends Exception
{
  public OipckUnknownKnowledgeSourceException(String message)
  {
    super(message);
  }
}
