package com.ray.antush.bean;

/**
 * An entry of a share group's list of shared files (code 36); no caller reads its fields.
 */
public class SfVo {
}
