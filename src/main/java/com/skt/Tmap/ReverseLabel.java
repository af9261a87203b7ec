package com.skt.Tmap;

/**
 * The place label the Open API gives for a tapped point (TmapApi.getReverseLabel).
 */
public class ReverseLabel {
}
