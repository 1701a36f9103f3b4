package com.talrato.moment.rest.model.auth;

/**
 * An account's sign-in by email: the address and the password's hash.
 */
public class EmailCredential {
  public final String email;
  public final String passwordHash;

  public EmailCredential(String email, String passwordHash) {
    this.email = email;
    this.passwordHash = passwordHash;
  }
}
