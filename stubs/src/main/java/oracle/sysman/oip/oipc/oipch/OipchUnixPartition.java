// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipch;

import java.util.List;

// A mounted partition: its device, mount point, file system type and mount parameters.
public class OipchUnixPartition
{
  private String m_sDevice;
  private String m_sMount;
  private String m_sType;
  private List m_params;

  public OipchUnixPartition(String sDevice, String sMount, String sType, List params)
  {
    m_sDevice = sDevice;
    m_sMount = sMount;
    m_sType = sType;
    m_params = params;
  }

  public String getDevice()
  {
    return m_sDevice;
  }

  public String getMount()
  {
    return m_sMount;
  }

  public String getType()
  {
    return m_sType;
  }

  // The OipchUnixMountParameter list of the partition.
  public List getParams()
  {
    return m_params;
  }
}
