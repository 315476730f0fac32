/*
 * Stand-in for the installer's InstallDirectory action. Here it is only the kind under which the
 * InstallInfoManager records an installed folder.
 */
package com.zerog.ia.installer.actions;

public class InstallDirectory {
}
