/*
 * A named link: a subject's display name and its URL.
 */
package com.telsario.literature.model.bean;

public class SubjectInfo {
    public String name;
    public String url;
}
