/*
 * Tests ShellLimitFixes.fixShellLimits, which compares each expected limit line with the actual
 * line of the same kind. It writes a response key only for limits that need changing, followed by
 * INSTALL_USER.
 */
package oracle.sysman.prov.fixup;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import oracle.sysman.oip.oipc.oipcf.OipcfFixUpResult;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.junit.Test;

public class ShellLimitFixesTest extends FixUpTestCase
{
  private static final String USER = "INSTALL_USER=\"" + System.getProperty("user.name") + "\"";

  /**
   * Expected and actual are multi-line strings with one limit per line. Each line holds the kind,
   * HardLimit or SoftLimit, Value, an optional ATMOST, a number and an optional unit.
   */
  private static OipcrResultDetails limits(String sExpected, String sActual)
  {
    return new OipcrResultDetails(7, sExpected, sActual);
  }

  @Test
  public void writesLimitsBelowTheRecommendedOnes() throws IOException
  {
    assertPassed(ShellLimitFixes.fixShellLimits(null, null,
        result(limits("Maxproc HardLimit Value 16384\nDescriptor HardLimit Value 65536",
                      "Maxproc HardLimit Value 2047\nDescriptor HardLimit Value 65536")), outfiles));
    // The process limit 2047 is below 16384, so it is written. The descriptor limit already
    // matches and is not.
    assertLines(response, "MAX_PROCESSES_HARDLIMIT=\"16384\"", USER);
    assertLines(enable, "SET_SHELL_LIMITS=\"true\"");
  }

  @Test
  public void convertsMegabytesAndWritesAtMostLimitsOnlyWhenExceeded() throws IOException
  {
    assertPassed(ShellLimitFixes.fixShellLimits(null, null, result(
        limits("Stack HardLimit Value 32 MB", "Stack HardLimit Value 10240 KB"),
        limits("Stack SoftLimit Value ATMOST 10240 KB", "Stack SoftLimit Value 20 MB"),
        limits("Descriptor SoftLimit Value ATMOST 4096 KB", "Descriptor SoftLimit Value 1024 KB")), outfiles));
    // 32 MB becomes 32768 because 32 × 1024 = 32768 KB, and it is written since 10240 KB is lower.
    // ATMOST limits are written only when the actual value exceeds them: 20 MB is 20480 KB, which
    // is over 10240, while 1024 KB is under 4096, so the descriptor limit is dropped.
    assertLines(response, "MAX_STACK_HARDLIMIT=\"32768\"", "MAX_STACK_SOFTLIMIT=\"10240\"", USER);
  }

  @Test
  public void comparesEachLimitByItsOwnKind() throws IOException
  {
    assertPassed(ShellLimitFixes.fixShellLimits(null, null,
        result(limits("Maxproc HardLimit Value 16384\nStack SoftLimit Value ATMOST 10240 KB",
                      "Maxproc HardLimit Value 2047\nStack SoftLimit Value 8192 KB")), outfiles));
    // The stack line is compared with the actual stack line, not the process line. 8192 KB is
    // within ATMOST 10240, so only the process limit is written.
    assertLines(response, "MAX_PROCESSES_HARDLIMIT=\"16384\"", USER);
  }

  @Test
  public void failsOnALimitThatIsNotANumber()
  {
    // unlimited cannot be read as a number, so the rule returns a FAILED result instead of
    // throwing.
    assertEquals(OipcfFixUpResult.FAILED, ShellLimitFixes.fixShellLimits(null, null,
        result(limits("Maxproc HardLimit Value 16384", "Maxproc HardLimit Value unlimited")), outfiles).getStatus());
  }
}
