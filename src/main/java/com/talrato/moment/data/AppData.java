package com.talrato.moment.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.model.AppState;
import com.talrato.moment.service.TextService;
import com.talrato.moment.service.core.MailStore;
import com.talrato.moment.service.core.MarketPurchases;

/**
 * The older app's state, one for the process, which the older pages read on Talrato under the
 * names of its versions (core, app, managers, dataManager, data, appData): the account, friends
 * and contacts, the inbox's mails, the local database with the studio's catalog (also its
 * resource manager and inventory), faces, characters, projects, texts, music, backgrounds, the
 * recording's storyboard and clips, the shop's news and the billing. It needs only the
 * application context.
 */
public class AppData {
  public final Database database = new Database(ApplicationLoader.appContext);
  public final Database resourceManager = database;
  public final Database inventory = database;
  /** The older bank's billing: the app's, as the points store buys through it. */
  public final MarketPurchases billing = MarketPurchases.get();
  public final Account account = new Account();
  public final Account user = account;
  public final Friends friends = new Friends();
  public final Friends users = friends;
  public final Contacts contacts = new Contacts();
  public final MailStore mails = new MailStore(database);
  public final FaceCache faces = new FaceCache(database);
  public final Characters characters;
  public final Projects projects;
  public final TextService text = new TextService();
  public final TextService texts = text;
  public final MusicLibrary music = new MusicLibrary(database);
  public final Backgrounds backgrounds = new Backgrounds(database);
  public final Storyboard storyboard = new Storyboard(music.getPlayback());
  public final RecordingPart videoClips = new RecordingPart("com.talrato.moment.ClearVideoClips");
  public final Shop shop = new Shop();
  public final Shop notifications = shop;

  public AppData(AppState appState) {
    characters = new Characters(faces, appState.characterState);
    projects = new Projects(appState.characterState);
  }

  /** Where the older app keeps its settings: the faces', the friends seen, the studio's. */
  static SharedPreferences preferences() {
    return ApplicationLoader.appContext.getSharedPreferences("talrato", Context.MODE_PRIVATE);
  }
}
