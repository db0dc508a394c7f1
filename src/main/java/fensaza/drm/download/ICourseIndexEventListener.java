/*
 * Receives the CourseIndexLayout on which a play, remove or sync click happened, one method per
 * action.
 */
package fensaza.drm.download;

public interface ICourseIndexEventListener {
    public void OnClickPlay(CourseIndexLayout courseIndexLayout);
    public void OnClickRemove(CourseIndexLayout courseIndexLayout);
    public void OnClickSync(CourseIndexLayout courseIndexLayout);
}
