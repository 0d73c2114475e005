/*
 * Serializable holder with twelve recognised licence fields, each exposed only by a getter. No
 * setters exist, so values can only be filled by code that writes fields directly, such as
 * reflection-based parsing.
 */
package com.ly.camera.cuterabbit.bean;

import java.io.Serializable;

/** A recognised business licence: each field is one recognised line. */
public class ResultsResponse implements Serializable {
    private Words 社会信用代码, 组成形式, 经营范围, 成立日期, 法人, 注册资本, 证件编号, 地址, 单位名称, 有效期, 核准日期, 类型;

    public Words get社会信用代码() { return 社会信用代码; }
    public Words get组成形式() { return 组成形式; }
    public Words get经营范围() { return 经营范围; }
    public Words get成立日期() { return 成立日期; }
    public Words get法人() { return 法人; }
    public Words get注册资本() { return 注册资本; }
    public Words get证件编号() { return 证件编号; }
    public Words get地址() { return 地址; }
    public Words get单位名称() { return 单位名称; }
    public Words get有效期() { return 有效期; }
    public Words get核准日期() { return 核准日期; }
    public Words get类型() { return 类型; }

    /**
     * One recognised line. Its words field stays null until it is filled, and each outer field is
     * null when nothing filled it.
     */
    public static class Words implements Serializable {
        private String words;

        public String getWords() { return words; }
    }
}
