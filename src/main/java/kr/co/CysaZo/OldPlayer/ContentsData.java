/*
 * Holds one content item's descriptive values (code, name, number, size, time, several URLs and
 * the _yn flags) as a plain mutable record. Every field is public and also has a getter and setter
 * that read or write it directly, with no validation or conversion. Code may use either route, and
 * both see the same value.
 */
package kr.co.CysaZo.OldPlayer;

public class ContentsData
{
  /**
   * String fields start as empty strings and the number and size start at zero, so a fresh object
   * returns no nulls until a setter is given one.
   */
  public String contents = "";
  public String contents_cd = "";
  public String contents_cd_nm = "";
  public String contents_nm = "";
  public int contents_no = 0;
  public float contents_size = 0.0F;
  public String contents_time = "";
  public String contents_url = "";
  public String mark_yn = "";
  public String mobile_contents_url = "";
  public String mobile_mov_url = "";
  public String progress_yn = "";
  public String refer_mov_url = "";
  
  public String getContents()
  {
    return this.contents;
  }
  
  public String getContents_cd()
  {
    return this.contents_cd;
  }
  
  public String getContents_cd_nm()
  {
    return this.contents_cd_nm;
  }
  
  public String getContents_nm()
  {
    return this.contents_nm;
  }
  
  public int getContents_no()
  {
    return this.contents_no;
  }
  
  public float getContents_size()
  {
    return this.contents_size;
  }
  
  public String getContents_time()
  {
    return this.contents_time;
  }
  
  public String getContents_url()
  {
    return this.contents_url;
  }
  
  /**
   * The _yn values are kept exactly as given; nothing here checks or interprets them.
   */
  public String getMark_yn()
  {
    return this.mark_yn;
  }
  
  public String getMobile_contents_url()
  {
    return this.mobile_contents_url;
  }
  
  public String getMobile_mov_url()
  {
    return this.mobile_mov_url;
  }
  
  public String getProgress_yn()
  {
    return this.progress_yn;
  }
  
  public String getRefer_mov_url()
  {
    return this.refer_mov_url;
  }
  
  /**
   * Setters store the argument as passed, including null, which then replaces the empty-string
   * default.
   */
  public void setContents(String contents)
  {
    this.contents = contents;
  }
  
  public void setContents_cd(String contents_cd)
  {
    this.contents_cd = contents_cd;
  }
  
  public void setContents_cd_nm(String contents_cd_nm)
  {
    this.contents_cd_nm = contents_cd_nm;
  }
  
  public void setContents_nm(String contents_nm)
  {
    this.contents_nm = contents_nm;
  }
  
  public void setContents_no(int contents_no)
  {
    this.contents_no = contents_no;
  }
  
  public void setContents_size(float contents_size)
  {
    this.contents_size = contents_size;
  }
  
  public void setContents_time(String contents_time)
  {
    this.contents_time = contents_time;
  }
  
  public void setContents_url(String contents_url)
  {
    this.contents_url = contents_url;
  }
  
  public void setMark_yn(String mark_yn)
  {
    this.mark_yn = mark_yn;
  }
  
  public void setMobile_contents_url(String mobile_contents_url)
  {
    this.mobile_contents_url = mobile_contents_url;
  }
  
  public void setMobile_mov_url(String mobile_mov_url)
  {
    this.mobile_mov_url = mobile_mov_url;
  }
  
  public void setProgress_yn(String progress_yn)
  {
    this.progress_yn = progress_yn;
  }
  
  public void setRefer_mov_url(String refer_mov_url)
  {
    this.refer_mov_url = refer_mov_url;
  }
}
