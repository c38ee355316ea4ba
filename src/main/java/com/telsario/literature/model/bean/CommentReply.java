package com.telsario.literature.model.bean;

public class CommentReply {
}
