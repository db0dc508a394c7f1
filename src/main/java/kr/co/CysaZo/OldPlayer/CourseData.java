/*
 * Pairs a course type number with a review end date string in a small mutable record with direct
 * getters and setters.
 */
package kr.co.CysaZo.OldPlayer;

public class CourseData
{
  public int courseType = 0;
  public String reviewEndDate = "";
  
  public int getCourseType()
  {
    return this.courseType;
  }
  
  public String getReviewEndDate()
  {
    return this.reviewEndDate;
  }
  
  public void setCourseType(int courseType)
  {
    this.courseType = courseType;
  }
  
  public void setReviewEndDate(String reviewEndDate)
  {
    this.reviewEndDate = reviewEndDate;
  }
  
  public CourseData() {}
  
  /**
   * Takes the date first and the type second, the reverse of the field order.
   */
  public CourseData(String reviewEndDate, int courseType)
  {
    this.courseType = courseType;
    this.reviewEndDate = reviewEndDate;
  }
}
