package com.dralaro.smart_jinan;

/**
 * 评论列表（同 CommentMoreActivity：type、rid 的全部评论和发表框）
 */
public class CommentOtherActivity extends CommentMoreActivity {
}
