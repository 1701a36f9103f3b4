/*
 * Stand-in for the KSYun media player SDK's MediaInfo (com.ksyun.media.player, not served by any
 * registry). The app only holds a reference of this type and reads nothing from it.
 */
package com.ksyun.media.player;

public class MediaInfo {
}
