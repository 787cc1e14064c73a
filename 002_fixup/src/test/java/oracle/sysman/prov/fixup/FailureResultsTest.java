/*
 * Runs each fix-up rule in RULES against the same four broken inputs and checks that each one
 * fails with the matching FixUpRuntimeRes text. The inputs are a missing response file, a missing
 * enable file, a null result, and a failed detail with no expected value. Holding the rules as
 * FixUpRule method references lets one loop cover them all.
 */
package oracle.sysman.prov.fixup;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIRulesEngine;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.junit.Test;

// Each fix-up class has its own copy of the checks on the files and on the result.
public class FailureResultsTest extends FixUpTestCase
{
  /**
   * Matches the signature shared by the listed fix-up methods, so each of them can be referenced
   * as a FixUpRule.
   */
  interface FixUpRule
  {
    OipcfFixUpResult run(OipcrIRulesEngine re, String refhost, OipcrIResult res, ArrayList outfiles);
  }

  /**
   * Kept in its own field so the loop can tell this rule apart by identity, since it reports
   * FIXUP-007 instead of FIXUP-004 for a detail without expected data.
   */
  private static final FixUpRule LOAD_MODULE = OCFSPackageFixes::enableLoadModule;

  private static final FixUpRule[] RULES = {DiskFixes::fixMountParameters,
      InventoryFixes::enableFixForInventoryWritability, KernelFixes::enableKernelFixes,
      NetworkFixes::fixPrivateNodeSetup, LOAD_MODULE, OCFSPackageFixes::enablePackageInstall,
      PackageFixes::enablePackageInstall, RunlevelFixes::enableDefaultRunlevelChange,
      ShellLimitFixes::fixShellLimits, UserAndGroupFixes::createUsers, UserAndGroupFixes::addUserToGroups};

  /**
   * Reads the expected text from the bundle itself, so the test keeps passing if the wording
   * changes. nRule names the failing rule in the assertion message.
   */
  private static void assertFailed(int nRule, String sKey, OipcfFixUpResult oFixUpResult)
  {
    String sText = ResourceBundle.getBundle("oracle.sysman.prov.fixup.resources.FixUpRuntimeRes").getString(sKey);
    assertEquals("rule " + nRule, OipcfFixUpResult.FAILED, oFixUpResult.getStatus());
    assertEquals("rule " + nRule, sText, oFixUpResult.getException().getMessage());
  }

  @Test
  public void eachRuleFailsWithTheBundleText()
  {
    String sMissing = new File(tmp.getRoot(), "missing.rsp").getPath();
    OipcrIResult res = result(failed("x"));
    // Code 7 marks the detail as failed, but its expected value is null and only the actual value
    // is set.
    OipcrIResult noExpectedData = result(new OipcrResultDetails(7, null, "x"));
    for (int i = 0; i < RULES.length; i++)
    {
      // The response path names a file that is never created in the temporary folder, so FIXUP-002
      // is expected. The next call swaps which of the two files is missing.
      assertFailed(i, "FIXUP-002", RULES[i].run(null, null, res, files(sMissing, enable.getPath())));
      assertFailed(i, "FIXUP-001", RULES[i].run(null, null, res, files(response.getPath(), sMissing)));
      assertFailed(i, "FIXUP-003", RULES[i].run(null, null, null, outfiles));
      assertFailed(i, RULES[i] == LOAD_MODULE ? "FIXUP-007" : "FIXUP-004",
                   RULES[i].run(null, null, noExpectedData, outfiles));
    }
  }
}
