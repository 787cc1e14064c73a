// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcr;

import oracle.sysman.oip.oipc.oipck.OipckKnowledgeSourceException;
import oracle.sysman.oip.oipc.oipck.OipckNoReferenceSpecifiedException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownBuilderException;
import oracle.sysman.oip.oipc.oipck.OipckUnknownKnowledgeSourceException;

// The checker's rules engine, which hands its knowledge sources to the fix-up rules.
public interface OipcrIRulesEngine
{
  // The named knowledge source of the reference host, such as "genrefhost".
  Object getRefKnowledgeSource(String name, String refHost)
    throws OipckUnknownKnowledgeSourceException, OipckNoReferenceSpecifiedException,
           OipckUnknownBuilderException, OipckKnowledgeSourceException;

  // The named knowledge source, such as "sessioncontext".
  Object getKnowledgeSource(String name)
    throws OipckUnknownKnowledgeSourceException, OipckUnknownBuilderException,
           OipckKnowledgeSourceException;
}
