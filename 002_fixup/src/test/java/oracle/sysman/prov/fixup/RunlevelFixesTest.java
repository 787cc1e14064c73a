/*
 * Checks that the default runlevel rule writes only the first of the comma-separated desired
 * runlevels, unquoted. Both runlevel rules add their enable keys in call order.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;

import org.junit.Test;

public class RunlevelFixesTest extends FixUpTestCase
{
  @Test
  public void writesTheFirstDesiredRunlevelAndEnablesTheChange() throws IOException
  {
    assertPassed(RunlevelFixes.enableDefaultRunlevelChange(null, null, result(failed("3,5")), outfiles));
    assertPassed(RunlevelFixes.enableCurrentRunlevelChange(null, null, result(failed("5")), outfiles));
    assertLines(response, "DESIRED_DEFAULT_RUNLEVEL=3", "DESIRED_CURRENT_RUNLEVEL=5");
    assertLines(enable, "CHANGE_DEFAULT_RUNLEVEL=\"true\"", "CHANGE_CURRENT_RUNLEVEL=\"true\"");
  }
}
