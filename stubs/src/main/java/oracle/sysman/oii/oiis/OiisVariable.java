// Stand-in for the prerequisite checker's class of this name: the checker, which loads the
// fix-up rules, cannot be had here. Written from how the fix-up rules call it.
package oracle.sysman.oii.oiis;

// A variable of the checker's session context.
public class OiisVariable
{
  private Object m_value;

  public OiisVariable(Object value)
  {
    m_value = value;
  }

  public Object getValue()
  {
    return m_value;
  }
}
