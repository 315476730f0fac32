/*
 * Stand-in for the installer's InstallFile action. Here it is only the kind under which the
 * InstallInfoManager records an installed file.
 */
package com.zerog.ia.installer.actions;

public class InstallFile {
}
