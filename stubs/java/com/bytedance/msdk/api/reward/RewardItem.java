package com.bytedance.msdk.api.reward;

/**
 * STAND-IN for the reward GroMore grants when a rewarded video is verified.
 */
public class RewardItem {
}
