/*
 * Reply with code, msg and data kept as one plain string.
 */
package com.jalsafen.plugin.dto;

/**
 * 推送前需要的内容
 */


public class PeiSongDto {
    public String code;
    public String msg;
    public String data;

}
