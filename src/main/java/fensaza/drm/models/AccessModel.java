/*
 * Deprecated holder of five public string fields, with no behaviour of its own.
 */
package fensaza.drm.models;

@Deprecated
public class AccessModel {
    public String id;
    public String push_type;
    public String external_memory;
    public String access_mov;
    public String access_text;
}
