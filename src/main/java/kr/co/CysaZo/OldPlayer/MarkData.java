package kr.co.CysaZo.OldPlayer;

public class MarkData
{
  public int mark_no = 0;
  public String mark_nm = "";
  public int mark_value = 0;
  public String ppt_url = "";
  public int real_frame_no = 0;
  public String progress_yn = "";
  
  public int getMark_no()
  {
    return this.mark_no;
  }
  
  public String getMark_nm()
  {
    return this.mark_nm;
  }
  
  public int getMark_value()
  {
    return this.mark_value;
  }
  
  public String getPpt_url()
  {
    return this.ppt_url;
  }
  
  public String getProgress_yn()
  {
    return this.progress_yn;
  }
  
  public void setMark_no(int paramInt)
  {
    this.mark_no = paramInt;
  }
  
  public void setMark_nm(String paramString)
  {
    this.mark_nm = paramString;
  }
  
  public void setMark_value(int paramInt)
  {
    this.mark_value = paramInt;
  }
  
  public void setPpt_url(String paramString)
  {
    this.ppt_url = paramString;
  }
  
  public void setReal_frame_no(int paramInt)
  {
    this.real_frame_no = paramInt;
  }
  
  public void setProgress_yn(String paramString)
  {
    this.progress_yn = paramString;
  }
}
