package com.telvara.manager.entity;

import java.io.Serializable;

/**
 * A picture of a comment: a shown uri, a picked local file, or the "add" cell (isAdd).
 */
public class CommentPicture implements Serializable {
    public String uri;
    public String filePath;
    public boolean isAdd;
    public boolean isEdit;
}
