// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipch;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

// The reference host's description, as an XML document.
public class OipchGenericRefHost
{
  private Document m_oDocument;

  public OipchGenericRefHost(Document oDocument)
  {
    m_oDocument = oDocument;
  }

  // Returns the first element of that name, or null.
  public Node getNode(String name)
  {
    return m_oDocument.getElementsByTagName(name).item(0);
  }
}
