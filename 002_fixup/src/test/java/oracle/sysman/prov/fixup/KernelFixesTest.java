/*
 * Tests KernelFixes.enableKernelFixes, which writes failed name=value kernel details as quoted
 * keys in the response file together with SYSCTL_LOC and INSTALL_USER. It also sets
 * SET_KERNEL_PARAMETERS in the enable file.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import org.junit.Test;

public class KernelFixesTest extends FixUpTestCase
{
  private static final String SYSCTL = "SYSCTL_LOC=\"/sbin/sysctl\"";
  /**
   * The rule writes the name of the user who runs it, which this test reads from the same system
   * property.
   */
  private static final String USER = "INSTALL_USER=\"" + System.getProperty("user.name") + "\"";

  @Test
  public void writesKernelParametersAndEnablesThem() throws IOException
  {
    assertPassed(KernelFixes.enableKernelFixes(null, null, result(failed("semmsl=250")), outfiles));
    assertLines(response, SYSCTL, USER, "SEMMSL=\"250\"");
    assertLines(enable, "SET_KERNEL_PARAMETERS=\"true\"");
  }

  @Test
  public void namesParametersAsTheResponseFileDoes() throws IOException
  {
    assertPassed(KernelFixes.enableKernelFixes(null, null, result(failed("file-max=6815744"),
        failed("ip_local_port_range=9000 - 65500"), failed("VERSION=2.6.18"),
        failed("net.core.rmem-max=4194304"), passed("shmmni=4096")), outfiles));
    // Keys are upper-cased with dashes and dots turned into underscores, and file-max gains a
    // _KERNEL suffix. The port range loses its dash, VERSION is skipped, and the passed shmmni is
    // not written.
    assertLines(response, SYSCTL, USER, "FILE_MAX_KERNEL=\"6815744\"", "IP_LOCAL_PORT_RANGE=\"9000 65500\"",
        "NET_CORE_RMEM_MAX=\"4194304\"");
  }

  @Test
  public void replacesKeysInPlaceAndAppendsMissingOnes() throws IOException
  {
    write(response, "# kernel", "MAXDSIZ_64BIT=\"4294963200\"", "SEMMSL=\"100\"", "SHMMNI=\"4096\"");
    write(enable, "SET_KERNEL_PARAMETERS=\"false\"", "CREATE_USERS=\"true\"");
    assertPassed(KernelFixes.enableKernelFixes(null, null, result(failed("semmsl=250"), failed("maxdsiz=1073741824")),
        outfiles));
    // Existing keys are rewritten in place and all other lines are kept. MAXDSIZ is not matched by
    // MAXDSIZ_64BIT, so it is appended after SYSCTL_LOC and INSTALL_USER.
    assertLines(response, "# kernel", "MAXDSIZ_64BIT=\"4294963200\"", "SEMMSL=\"250\"", "SHMMNI=\"4096\"", SYSCTL, USER,
        "MAXDSIZ=\"1073741824\"");
    assertLines(enable, "SET_KERNEL_PARAMETERS=\"true\"", "CREATE_USERS=\"true\"");
  }
}
