// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipcr;

import java.util.Iterator;

// The result of a check, as the checker hands it to a fix-up rule.
public interface OipcrIResult
{
  // The OipcrResultDetails of the check.
  Iterator getResultDetails();

  int getComputedResult();
}
