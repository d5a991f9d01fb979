/*
 * Hands each reply, after HttpSender's own onResponse, to the AdsApi that created this sender.
 */
package com.telnetec.ads;

final class AdsApiSender extends HttpSender
{
  private AdsApi owner;
  
  AdsApiSender(AdsApi owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onResponse(HttpMessage msg)
  {
    super.onResponse(msg);
    this.owner.dispatchResponse(msg);
  }
}
