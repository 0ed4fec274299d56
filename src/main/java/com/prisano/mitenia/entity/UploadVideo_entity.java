package com.prisano.mitenia.entity;

/**
 * Element type of SysDefaultData.uploadvideolist. The list is never filled or read, so the class
 * holds nothing.
 */
public class UploadVideo_entity {

}
