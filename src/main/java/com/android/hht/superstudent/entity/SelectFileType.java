package com.android.hht.superstudent.entity;

/**
 * 选择文件时的文件类型
 */
public enum SelectFileType {
}
