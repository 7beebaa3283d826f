package dratefen.app.bean;

import java.io.Serializable;

/**
 * Serializable name/value pair whose equality compares the name (null-aware) and the value.
 */
public class ReportBean implements Serializable
{
  private String name;
  private int value;
  
  public ReportBean(final String name, final int value)
  {
    this.name = name;
    this.value = value;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final int getValue()
  {
    return this.value;
  }
  
  @Override
  public boolean equals(final Object obj)
  {
    if ((obj != null) && (getClass() == obj.getClass())) {
      final ReportBean that = (ReportBean) obj;
      if (this.name == null) {
        if (that.name != null) {return false;}
      } else if (!this.name.equals(that.name)) {return false;}
      return this.value == that.value;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // The hash uses only value, so equal beans always hash alike. Beans with the same value but
    // different names collide; for example, value 3 gives 964.
    return this.value + 961;
  }
}
