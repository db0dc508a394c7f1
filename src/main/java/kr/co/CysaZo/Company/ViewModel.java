/*
 * Public-field holder for one tab: title, display order, tab id and ShowYn flag.
 */
package kr.co.CysaZo.Company;

public class ViewModel 
{
    public String ShowYn;
    public String Title;
    public int DisplayOrder;
    public int TabId;
}
