/*
 * Tests DiskFixes.fixMountParameters, which turns partition results into a MOUNT_INFO line in the
 * response file and ENABLE_MOUNT in the enable file. Every detail is built by partition with a
 * fixed mount point and file system type, so the expected lines differ only in device and options.
 */
package oracle.sysman.prov.fixup;

import java.io.IOException;
import java.util.Arrays;

import oracle.sysman.oip.oipc.oipch.OipchUnixBooleanMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixNumberMountParameter;
import oracle.sysman.oip.oipc.oipch.OipchUnixPartition;
import oracle.sysman.oip.oipc.oipch.OipchUnixStringMountParameter;
import oracle.sysman.oip.oipc.oipcr.OipcrResultDetails;

import org.junit.Test;

public class DiskFixesTest extends FixUpTestCase
{
  /**
   * Builds a detail with the given result code whose expected value is a partition on /u01 of type
   * ext3 with the given options. Its actual value is null.
   */
  private static OipcrResultDetails partition(int nResult, String sDevice, OipchUnixMountParameter... params)
  {
    return new OipcrResultDetails(nResult, new OipchUnixPartition(sDevice, "/u01", "ext3", Arrays.asList(params)), null);
  }

  @Test
  public void writesMountInfoAndEnablesMount() throws IOException
  {
    assertPassed(DiskFixes.fixMountParameters(null, null, result(partition(7, "/dev/sdb1",
        new OipchUnixBooleanMountParameter("rw", Boolean.TRUE),
        new OipchUnixNumberMountParameter("commit", Long.valueOf(5)),
        new OipchUnixStringMountParameter("data", "ordered"))), outfiles));
    // Type, device and mount point are joined with %, then the options follow: the true boolean by
    // its name and the others as name=value. The expected value ends with ", " before the closing
    // quote.
    assertLines(response, "MOUNT_INFO=\"ext3%/dev/sdb1%/u01%rw,commit=5,data=ordered, \"");
    assertLines(enable, "ENABLE_MOUNT=\"true\"");
  }

  @Test
  public void leavesOutFalseOptionsAndResultsOtherThanSeven() throws IOException
  {
    assertPassed(DiskFixes.fixMountParameters(null, null, result(
        partition(7, "/dev/sdb1", new OipchUnixBooleanMountParameter("ro", Boolean.FALSE),
                  new OipchUnixBooleanMountParameter("sync", Boolean.TRUE)),
        partition(2, "/dev/sdc1", new OipchUnixBooleanMountParameter("rw", Boolean.TRUE))), outfiles));
    // Only the detail with code 7 is written. Within it, ro set to FALSE is dropped and sync set
    // to TRUE is kept, while the code-2 partition /dev/sdc1 leaves no trace.
    assertLines(response, "MOUNT_INFO=\"ext3%/dev/sdb1%/u01%sync, \"");
  }
}
