/*
 * Gives each fix-up test fresh, empty response and enable files, plus helpers to build check
 * results and read back what a rule wrote. JUnit creates the TemporaryFolder before running the
 * @Before method, which makes both files and the outfiles list; the folder is removed after each
 * test. A test passes outfiles to a rule, then compares each file line by line with assertLines.
 */
package oracle.sysman.prov.fixup;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrIResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

// Runs the fix-up rules as the checker does: with a check result, the response file
// (outfiles.get(0)) and the enable file (outfiles.get(1)), here in a temporary folder.
public abstract class FixUpTestCase
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  protected File response;
  protected File enable;
  /**
   * A raw ArrayList, because the rules take it that way. Index 0 must hold the response path and
   * index 1 the enable path.
   */
  protected ArrayList outfiles;

  @Before
  public void createFiles() throws IOException
  {
    response = tmp.newFile("response.rsp");
    enable = tmp.newFile("enable.rsp");
    outfiles = files(response.getPath(), enable.getPath());
  }

  /**
   * Tests call this directly when they need a path other than the real files, such as a missing
   * one. The copy into a new ArrayList makes the list growable, which the fixed-size list from
   * Arrays.asList is not.
   */
  protected static ArrayList files(String sResponseFile, String sEnableFile)
  {
    return new ArrayList(Arrays.asList(sResponseFile, sEnableFile));
  }

  // A check result of the given details, computed as failed (7).
  protected static OipcrIResult result(OipcrResultDetails... details)
  {
    return result(7, details);
  }

  /**
   * Wraps the details in an anonymous OipcrIResult. Each getResultDetails call starts a new
   * iterator over the same list, so a rule may walk the details more than once.
   */
  protected static OipcrIResult result(final int nComputed, OipcrResultDetails... details)
  {
    final List list = Arrays.asList(details);
    return new OipcrIResult()
    {
      public Iterator getResultDetails()
      {
        return list.iterator();
      }

      public int getComputedResult()
      {
        return nComputed;
      }
    };
  }

  /**
   * A failed detail has code 7 and no actual value, while a passed one below has code 1 and an
   * actual value equal to the expected one.
   */
  protected static OipcrResultDetails failed(Object expected)
  {
    return new OipcrResultDetails(7, expected, null);
  }

  protected static OipcrResultDetails passed(Object expected)
  {
    return new OipcrResultDetails(1, expected, expected);
  }

  protected static void assertPassed(OipcfFixUpResult oFixUpResult)
  {
    // The exception is checked before the status, so when a rule fails the assertion output shows
    // its exception instead of only a status mismatch.
    assertEquals(null, oFixUpResult.getException());
    assertEquals(OipcfFixUpResult.PASSED, oFixUpResult.getStatus());
  }

  protected static void write(File oFile, String... lines) throws IOException
  {
    Files.write(oFile.toPath(), Arrays.asList(lines));
  }

  protected static void assertLines(File oFile, String... lines) throws IOException
  {
    // An untouched, empty file reads as an empty list, so calling assertLines(file) with no lines
    // asserts that the rule wrote nothing.
    assertEquals(Arrays.asList(lines), Files.readAllLines(oFile.toPath()));
  }
}
