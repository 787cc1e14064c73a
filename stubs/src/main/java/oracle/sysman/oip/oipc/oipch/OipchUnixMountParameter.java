// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oip.oipc.oipch;

// A mount option of a partition.
public abstract class OipchUnixMountParameter
{
  private String m_sName;
  private Object m_value;

  protected OipchUnixMountParameter(String sName, Object value)
  {
    m_sName = sName;
    m_value = value;
  }

  public String getName()
  {
    return m_sName;
  }

  public Object getValue()
  {
    return m_value;
  }
}
