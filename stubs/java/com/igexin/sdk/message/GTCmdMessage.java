// Stand-in for the push SDK's command result, written for this project: nothing sends commands, so it carries no data.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
