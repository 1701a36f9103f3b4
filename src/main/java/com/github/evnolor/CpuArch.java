/*
 * Lists CPU architecture constants, each storing the string passed to its constructor in a private
 * field.
 */
package com.github.evnolor;

public enum CpuArch {
  ARMv7_NEON("9463c40e898c53dcac59b8ba39cfd590e2f1b1bf"),
  ARMv7("e27cf3c432b121896fc8af2d147eff88d3074dd5"),
  x86("1b3daf0402c38ec0019ec436d71a1389514711bd"),
  ARMv8("armv8"),
  x86_64("x86_64"),
  MIPS("mips"),
  NONE("");

  private String sha1;

  CpuArch(String sha1) {
    this.sha1 = sha1;
  }
}
