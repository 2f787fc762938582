package com.ixvetec.forum.entity.pai;

import java.util.List;

/**
 * The feed page answer: ret 0 = ok, text = why not, data = the posts.
 */
public class Pai_NewForumSquareEntity {

    private int ret;
    private String text;
    /**
     * null until set; a non-zero ret gives no guarantee of a list here.
     */
    private List<PaiRecommendEntity.DataEntity.ListEntity> data;

    public int getRet() {
        return ret;
    }

    public String getText() {
        return text;
    }

    public List<PaiRecommendEntity.DataEntity.ListEntity> getData() {
        return data;
    }
}
