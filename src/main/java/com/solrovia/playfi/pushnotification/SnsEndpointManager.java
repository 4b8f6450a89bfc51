/*
 * Registers the device with Amazon SNS as a platform endpoint and keeps it subscribed to a set of
 * topics so it can receive push notifications. A single instance, created on the first getInstance
 * call, holds in-memory maps keyed by push token. The endpoint ARN and the map of topic key to
 * subscription ARN are saved in SharedPreferences so they survive restarts. register finds or
 * creates the endpoint through ensureEndpoint and createEndpoint; when the endpoint is new, or a
 * rebuild is forced, it subscribes it to every topic and saves the map. deleteEndpoint reverses
 * this for one token, and scheduleRegistration and scheduleUnsubscribe post delayed runnables to
 * the main looper.
 */
package com.solrovia.playfi.pushnotification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import com.google.gson.Gson;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.Brand;
import com.solrovia.playfi.widget.DefaultValueMap;
import com.solrovia.playfi.widget.job.JobSchedulerHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to create an endpoint with the AWS SNS service.
 * This is needed to be able to receive push notifications.
 */

public class SnsEndpointManager
{
   /**
    * Selects which SNS platform application ARN register uses for the token.
    */
   public enum PushService
   {
      GCM, ADM
   }

   /**
    * Topic and application ARNs are built by appending a topic name to these prefixes; the region
    * inside them matches the region the SNS client is set to in the constructor.
    */
   private static final String topicArnPrefix = "arn:aws:sns:us-west-2:YOUR_AWS_ACCOUNT_ID:";
   private static final String applicationArnPrefix = "arn:aws:sns:us-west-2:YOUR_AWS_ACCOUNT_ID:app/";
   private static final String platformTopicArn = "droid";
   private static final String skinTopicArn = "droid_skin_acme";
   private static final String globalTopicArn = "global";
   private final static String gcmApplicationArn = applicationArnPrefix + "GCM/" + "acme";
   private final static String admApplicationArn = applicationArnPrefix + "ADM/" + "acme";
   /**
    * Keys under which subscription ARNs are stored in the persisted subscription map; they are map
    * keys, not ARNs.
    */
   private final static String globalTopicKey = "GlobalTopicKey";
   private final static String platformTopicKey = "PlatformTopicKey";
   private final static String skinTopicKey = "PlatformSkinTopicKey";
   private final static String langTopicKey2 = "LangTopicKey";
   /**
    * These tables are filled once in the static initializer and hold only enum values whose
    * isPushEnabled returns true, so the loops over them never touch disabled services or brands.
    */
   private static final List<AppSession.MusicService> supportedTypes = new ArrayList<>();
   private static final Map<AppSession.MusicService, String> typeEnabledKeys = new HashMap<>();
   private static final Map<AppSession.MusicService, String> typeDisabledKeys = new HashMap<>();
   private static final Map<AppSession.MusicService, String> typeEnabledTopicKeys = new HashMap<>();
   private static final Map<AppSession.MusicService, String> typeDisabledTopicKeys = new HashMap<>();
   /**
    * Package-visible list of push-enabled brands, in Brand.values() order; endpointTypeByKey is
    * the reverse of endpointTypeKeys, so toEndpointTypes can undo toEndpointTypeArns.
    */
   static final List<Brand> endpointTypes = new ArrayList<>();
   private static final Map<Brand, String> endpointTypeArns = new HashMap<>();
   private static final Map<Brand, String> endpointTypeKeys = new HashMap<>();
   private static final Map<String, Brand> endpointTypeByKey = new HashMap<>();
   /**
    * Language code to topic ARN, used when the full language-plus-country key has no entry in
    * localeTopicArns; it is built with the English default topic as its default value.
    */
   private static final Map<String, String> languageTopicArns = new DefaultValueMap<>(topicArnPrefix + "droid_lang_en_default");
   private static final Map<String, String> localeTopicArns = new HashMap<>();
   /**
    * Codes come from Locale.getLanguage so the keys are in the same form that locale.getLanguage()
    * returns when getLocaleTopicArn looks them up.
    */
   private static final String languageDe = new Locale("de").getLanguage();
   private static final String languageEs = new Locale("es").getLanguage();
   private static final String languageFr = new Locale("fr").getLanguage();
   private static final String languageIt = new Locale("it").getLanguage();
   private static final String languageJa = new Locale("ja").getLanguage();
   private static final String languageNl = new Locale("nl").getLanguage();
   private static final String languagePt = new Locale("pt").getLanguage();
   private static final String languageRu = new Locale("ru").getLanguage();
   private static final String languageZh = new Locale("zh").getLanguage();
   private static final String languageEn = new Locale("en").getLanguage();

   /**
    * Runs before any instance exists, so register and the subscribe helpers can rely on these
    * tables being complete.
    */
   static
   {
      // Populate type mappings for enabled music services.
      for(AppSession.MusicService musicService : AppSession.MusicService.values())
      {
         if(musicService.isPushEnabled())
         {
            supportedTypes.add(musicService);
            typeEnabledKeys.put(musicService, musicService.getUserTopicArn());
            typeDisabledKeys.put(musicService, musicService.getNonuserTopicArn());
            typeEnabledTopicKeys.put(musicService, musicService.getUserTopicKey());
            typeDisabledTopicKeys.put(musicService, musicService.getNonuserTopicKey());
         }
      }
      // Populate ARN mapping for each language supported.
      languageTopicArns.put(languageDe, topicArnPrefix + "droid_lang_de");
      languageTopicArns.put(languageIt, topicArnPrefix + "droid_lang_it");
      languageTopicArns.put(languageJa, topicArnPrefix + "droid_lang_ja");
      languageTopicArns.put(languageNl, topicArnPrefix + "droid_lang_nl");
      languageTopicArns.put(languageRu, topicArnPrefix + "droid_lang_ru");
      languageTopicArns.put(languageFr, topicArnPrefix + "droid_lang_fr");
      // Populate ARN mapping for each available locale.
      localeTopicArns.put(languageEs + "ES", topicArnPrefix + "droid_lang_es_es");
      localeTopicArns.put(languageEs + "US", topicArnPrefix + "droid_lang_es_us");
      localeTopicArns.put(languageFr + "CA", topicArnPrefix + "droid_lang_fr_ca");
      localeTopicArns.put(languagePt + "BR", topicArnPrefix + "droid_lang_pt_br");
      localeTopicArns.put(languageZh + "CN", topicArnPrefix + "droid_lang_zh_cn");
      localeTopicArns.put(languageZh + "TW", topicArnPrefix + "droid_lang_zh_tw");
      localeTopicArns.put(languageEn + "GB", topicArnPrefix + "droid_lang_en_gb");
      localeTopicArns.put(languageEn + "AU", topicArnPrefix + "droid_lang_en_au");
      localeTopicArns.put(languageEn + "CA", topicArnPrefix + "droid_lang_en_ca");
      localeTopicArns.put(languageEn + "IN", topicArnPrefix + "droid_lang_en_in");
      localeTopicArns.put(languageEn + "NZ", topicArnPrefix + "droid_lang_en_nz");
      // Populate type mappings for enabled endpoint types.
      for(Brand endpointType : Brand.values())
      {
         if(endpointType.isPushEnabled())
         {
            final String endpointTypeKey = endpointType.getTopicKey();
            endpointTypes.add(endpointType);
            endpointTypeArns.put(endpointType, endpointType.getTopicArn());
            endpointTypeKeys.put(endpointType, endpointTypeKey);
            endpointTypeByKey.put(endpointTypeKey, endpointType);
         }
      }
   }

   private final SharedPreferences preferences;

   private final AmazonSNSClient snsClient;

   private final Handler mainHandler;

   /**
    * Brands subscribed by subscribeEnabledTypes during this process; deleteEndpoint clears the
    * list and getSubscribedTypes hands out copies.
    */
   private final List<Brand> subscribedTypes;

   /**
    * Push token to endpoint ARN, filled by register and removed by deleteEndpoint.
    */
   private final Map<String, String> platformEndpointArns;

   /**
    * Push token to the map of topic key to subscription ARN; the value may be null when register
    * neither created an endpoint nor found a saved map.
    */
   private final Map<String, Map<String, String>> endpointSubscriptionArns;

   private final Gson gson;

   final Context appContext;

   @SuppressLint("StaticFieldLeak")
   private static SnsEndpointManager instance;

   /**
    * Creation is guarded by the class lock so concurrent first calls build only one instance;
    * later calls ignore their context and keep the one captured first.
    */
   public static SnsEndpointManager getInstance(Context context)
   {
      synchronized(SnsEndpointManager.class)
      {
         if(instance == null)
         {
            instance = new SnsEndpointManager(context);
         }
      }
      return instance;
   }

   private SnsEndpointManager(Context context) {
      mainHandler = new Handler(Looper.getMainLooper());
      subscribedTypes = new ArrayList<>();
      platformEndpointArns = new HashMap<>();
      endpointSubscriptionArns = new HashMap<>();
      // Both the endpoint ARN and the subscription map live in this file, so a reinstall or data
      // wipe makes ensureEndpoint create a new endpoint.
      preferences = context.getSharedPreferences("com.philips.playfi.amazonsnspreferences", Context.MODE_PRIVATE);
      // Credentials are obtained through a Cognito identity pool in US_EAST_1, while the SNS
      // client below is pointed at US_WEST_2, where the topics and applications live.
      CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context,
              "YOUR_AWS_ACCOUNT_ID", "YOUR_IDENTITY_POOL_ID",
              "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito_PlayFiUsersUnauth_Role",
              "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/Cognito_PlayFiUsersAuth_Role", Regions.US_EAST_1);

      snsClient = new AmazonSNSClient(credentialsProvider);
      snsClient.setRegion(Region.getRegion(Regions.US_WEST_2));

      appContext = context;
      gson = new Gson();

      // The receiver is given this instance and listens on the local broadcast bus only, so just
      // broadcasts sent inside the app reach it.
      final PushBroadcastReceiver receiver = new PushBroadcastReceiver(this);
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.solrovia.playfi.pushnotification.user_logged_in_intent_action");
      intentFilter.addAction("com.solrovia.playfi.pushnotification.speaker_brand_found_intent_action");

      androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
   }

   /**
    * Hands registration to PushNotificationRegisterService through JobSchedulerHelper, passing
    * force as an intent extra; the job, not the caller's thread, does the network work.
    */
   static void requestRegistration(final Context context, final boolean force)
   {
      final Intent intent = new Intent();
      intent.putExtra("force_registration_intent_extra", force);
      JobSchedulerHelper.getInstance(context).enqueue(PushNotificationRegisterService.class,
                                                      16,
                                                      intent);
   }

   /**
    * Waits 600000 ms (10 minutes) on the main looper before a RegistrationRunnable runs with the
    * given flag.
    */
   public void scheduleRegistration(final boolean waitForEndpointDeletion)
   {
      final int delay = 10 * 60 * 1000; // 10 minutes
      postRegistration(delay, waitForEndpointDeletion);
   }

   /**
    * Same 10-minute delay, queuing a TokenUnregisterRunnable for the given endpoint ARN.
    */
   public void scheduleUnsubscribe(final String endpointArn)
   {
      final int delay = 10 * 60 * 1000; // 10 minutes
      postUnsubscribe(delay, endpointArn);
   }

   /**
    * Runs SNS calls on the calling thread; every failure, including the unsupported-service case
    * thrown inside the try, is logged and returned as false instead of being thrown.
    */
   public boolean register(final String token,
                           final PushService service,
                           final boolean createNewEndpoint)
   {
      try
      {
         final String applicationArn;
         switch(service)
         {
            case GCM:
               applicationArn = gcmApplicationArn;
               break;
            case ADM:
               applicationArn = admApplicationArn;
               break;
            default:
               throw new UnsupportedOperationException("Service [" + service + "] not supported");
         }
         // ensureEndpoint reports through this flag whether it had to create an endpoint, which
         // decides whether all topics are subscribed again.
         final AtomicBoolean created = new AtomicBoolean(false);
         final String endpointArn = ensureEndpoint(applicationArn, token, created);
         platformEndpointArns.put(token, endpointArn);
         Logger.debug("PushNotification", "Platform Endpoint [" + endpointArn + "]");
         // The persisted map from an earlier run is reused, so a plain re-register with an
         // existing endpoint keeps the old subscriptions without calling SNS for them.
         Map<String, String> subscriptionList = getSubscriptionArnMap();
         // Subscriptions are rebuilt only for a new endpoint or when the caller forces it; new
         // keys overwrite old entries in the loaded map, and any other entries are kept.
         if(created.get() || createNewEndpoint)
         {
            if(subscriptionList == null)
            {
               subscriptionList = new HashMap<>();
            }
            final String globalTopicSubscriptionArn = subscribeEndpoint(endpointArn, topicArnPrefix + globalTopicArn);
            subscriptionList.put(globalTopicKey, globalTopicSubscriptionArn);
            final String platformTopicSubscriptionArn = subscribeEndpoint(endpointArn, topicArnPrefix + platformTopicArn);
            subscriptionList.put(platformTopicKey, platformTopicSubscriptionArn);
            final String skinTopicSubscriptionArn = subscribeEndpoint(endpointArn, topicArnPrefix + skinTopicArn);
            subscriptionList.put(skinTopicKey, skinTopicSubscriptionArn);
            // The language and music-service helpers read the saved map through unsubscribeTopic,
            // so they must run before saveSubscriptionArnMap replaces it.
            subscribeLanguageTopic(subscriptionList, endpointArn);
            subscribeTopics(subscriptionList, endpointArn);
            subscribeEnabledTypes(subscriptionList, endpointArn);
            saveSubscriptionArnMap(subscriptionList);
         }
         endpointSubscriptionArns.put(token, subscriptionList);
         return true;
      }
      catch(Exception ex)
      {
         Logger.debug("PushNotification", "Exception [" + ex.getMessage() + "]");
         Logger.recordException2(ex);
         return false;
      }
   }

   /**
    * The argument is used as a key into platformEndpointArns, which register fills by push token;
    * with null, an arbitrary token is picked from that HashMap. It returns true when nothing
    * matches and false only when an SNS call throws.
    */
   public boolean deleteEndpoint(String endPointArn1)
   {
      if((endPointArn1 == null) && (platformEndpointArns.size() > 0))
      {
         endPointArn1 = platformEndpointArns.entrySet().iterator().next().getKey();
      }
      if(endPointArn1 != null)
      {
         final String endPointArn = platformEndpointArns.get(endPointArn1);
         if(endPointArn != null)
         {
            try
            {
               // Every recorded subscription is removed before the endpoint itself is deleted; an
               // exception during the loop returns false and leaves the saved and in-memory
               // entries untouched.
               final Map<String, String> subscriptions = endpointSubscriptionArns.get(endPointArn1);
               if(subscriptions != null)
               {
                  for(final String subscriptionArn : subscriptions.values())
                  {
                     unsubscribe(subscriptionArn);
                  }
                  // Saving null writes Gson's JSON for null, so getSubscriptionArnMap later yields
                  // no map and the next register has to subscribe everything again.
                  saveSubscriptionArnMap(null);
                  endpointSubscriptionArns.remove(endPointArn1);
                  subscribedTypes.clear();
               }
               final DeleteEndpointRequest deleteEndpointRequest = new DeleteEndpointRequest().withEndpointArn(endPointArn);
               snsClient.deleteEndpoint(deleteEndpointRequest);
               // Clearing the saved ARN makes the next ensureEndpoint call create a fresh endpoint
               // instead of reusing the deleted one.
               saveEndpointArn(null);
               platformEndpointArns.remove(endPointArn1);
               Logger.debug("PushNotification", "Deleted Endpoint [" + endPointArn + "]");
            }
            catch(Exception ex)
            {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Despite its name, this returns each brand's topic key, not its topic ARN; a brand missing
    * from endpointTypeKeys adds a null entry.
    */
   static ArrayList<String> toEndpointTypeArns(final List<Brand> endpointTypes)
   {
      final ArrayList<String> endpointTypeArnList = new ArrayList<>();
      for(Brand type : endpointTypes)
      {
         endpointTypeArnList.add(endpointTypeKeys.get(type));
      }
      return endpointTypeArnList;
   }

   /**
    * Inverse of toEndpointTypeArns: each topic key is mapped back to its Brand, and an unknown key
    * adds a null entry to the result.
    */
   static List<Brand> toEndpointTypes(List<String> endpointTypeArns)
   {
      final List<Brand> endpointTypes = new ArrayList<>();
      for(String endpointTypeArn : endpointTypeArns)
      {
         endpointTypes.add(endpointTypeByKey.get(endpointTypeArn));
      }
      return endpointTypes;
   }

   /**
    * Push counts as enabled only when the user preference, defaulting to defaultValue, is on and
    * the push notification channel is also enabled.
    */
   static boolean isPushEnabled(final Context context, final boolean defaultValue)
   {
      return (AppSession.getInstance().getBooleanPreference("com.solrovia.playfi.preference.push_notification_preference", defaultValue) &&
              AppSession.isNotificationChannelEnabled(context, "push_notification_channel_id"));
   }

   private void saveSubscriptionArnMap(final Map<String, String> subscriptionList)
   {
      final SharedPreferences.Editor editor = preferences.edit();
      final String json = gson.toJson(subscriptionList);
      editor.putString("endPointSubscriptionArnMap", json);
      editor.apply();
   }

   /**
    * Returns null when nothing has been saved yet; register treats null as "no subscriptions" and
    * creates an empty map before subscribing.
    */
   private Map<String, String> getSubscriptionArnMap() {
      final String json = preferences.getString("endPointSubscriptionArnMap", null);
      Map<String, String> subscriptionArnMap = null;
      if(json != null)
      {
         // A type token is needed because Gson cannot recover the String-to-String generic types
         // of the map from a raw class at runtime.
         final Type type = new HashMapTypeToken(this).getType();
         subscriptionArnMap = (HashMap<String, String>) gson.fromJson(json, type);
      }
      return subscriptionArnMap;
   }

   /**
    * Subscribes with the "application" protocol, which delivers topic messages to the platform
    * endpoint, and returns the subscription ARN that unsubscribe needs later.
    */
   private String subscribeEndpoint(String endpointArn, String topicArn)
   {
      return snsClient.subscribe(topicArn, "application", endpointArn).getSubscriptionArn();
   }

   private void unsubscribe(String subscriptionArn)
   {
      snsClient.unsubscribe(subscriptionArn);
   }

   /**
    * Returns a working endpoint ARN for the token: it reuses the saved ARN, recreates the endpoint
    * if SNS reports it missing, and rewrites Token and Enabled when either has drifted. created is
    * set true only when an endpoint was created during this call.
    */
   private String ensureEndpoint(String applicationArn, String token, AtomicBoolean created)
   {
      boolean doCreate = false;
      String endPointArn = getEndpointArn2();
      if(endPointArn == null)
      {
         doCreate = true;
      }
      if(doCreate)
      {
         endPointArn = createEndpoint(snsClient, applicationArn, token);
         doCreate = true;
      }
      boolean needCreate = false;
      boolean needUpdate = false;
      // Only NotFoundException is handled here; any other service error propagates to register,
      // which returns false.
      try
      {
         final GetEndpointAttributesRequest endpointAttributesRequest = new GetEndpointAttributesRequest()
                                                                                .withEndpointArn(endPointArn);
         final GetEndpointAttributesResult endpointAttributesResult = snsClient.getEndpointAttributes(endpointAttributesRequest);
         // SNS can disable an endpoint or keep a stale token; for example, a saved endpoint with
         // Enabled "false" and the same token still needs an update so pushes resume.
         needUpdate = !endpointAttributesResult.getAttributes()
                                               .get("Token")
                                               .equals(token) ||
                      !endpointAttributesResult.getAttributes()
                                               .get("Enabled")
                                               .equalsIgnoreCase("true");
      }
      catch(NotFoundException ex)
      {
         needCreate = true;
      }
      if(needCreate)
      {
         endPointArn = createEndpoint(snsClient, applicationArn, token);
         doCreate = true;
      }
      // needUpdate stays false on the recreate path because the lookup threw before it was
      // assigned, so a new endpoint is not updated.
      if(needUpdate)
      {
         final Map<String, String> attribs = new HashMap<>();
         attribs.put("Token", token);
         attribs.put("Enabled", "true");
         final SetEndpointAttributesRequest setEndpointAttributesRequest = new SetEndpointAttributesRequest()
                                                                                   .withEndpointArn(endPointArn)
                                                                                   .withAttributes(attribs);
         snsClient.setEndpointAttributes(setEndpointAttributesRequest);
      }
      created.set(doCreate);
      return endPointArn;
   }

   /**
    * Saves the resulting ARN in every successful path, including when it is recovered from an
    * error message, so later runs reuse it through getEndpointArn2.
    */
   private String createEndpoint(final AmazonSNSClient snsClient,
                                 final String applicationArn,
                                 final String token)
   {
      String endpointArn;
      try
      {
         final CreatePlatformEndpointRequest createPlatformEndpointRequest = new CreatePlatformEndpointRequest()
                                                                                     .withPlatformApplicationArn(applicationArn)
                                                                                     .withToken(token);
         final CreatePlatformEndpointResult createPlatformEndpointResult = snsClient.createPlatformEndpoint(createPlatformEndpointRequest);
         endpointArn = createPlatformEndpointResult.getEndpointArn();
      }
      catch(InvalidParameterException ex)
      {
         // When SNS refuses because an endpoint with this token exists under different attributes,
         // its error message contains that endpoint's ARN; the regex pulls it out, and any other
         // message is rethrown.
         final String msg = ex.getErrorMessage();
         final Pattern pattern = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same Token.*");
         final Matcher matcher = pattern.matcher(msg);
         if(matcher.matches())
         {
            endpointArn = matcher.group(1);
         }
         else
         {
            throw ex;
         }
      }
      // Save
      saveEndpointArn(endpointArn);
      return endpointArn;
   }

   /**
    * Returns the endpoint ARN saved by createEndpoint, or null if none is saved or it was cleared
    * by deleteEndpoint.
    */
   private String getEndpointArn2()
   {
      return preferences.getString("endPointArn", null);
   }

   private void saveEndpointArn(String endpointArn)
   {
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putString("endPointArn", endpointArn);
      editor.apply();
   }

   /**
    * Subscribes only brands switched on through enableEndpointType and records each under its
    * topic key; the contains check keeps subscribedTypes free of duplicates across repeated
    * registrations.
    */
   private void subscribeEnabledTypes(final Map<String, String> subscriptionList, final String endpointArn)
   {
      for(Brand endpointType : endpointTypes)
      {
         if(isEndpointTypeEnabled(endpointType))
         {
            final String endpointTypeSubscription = subscribeEndpoint(endpointArn, endpointTypeArns.get(endpointType));
            subscriptionList.put(endpointTypeKeys.get(endpointType), endpointTypeSubscription);
            if(!subscribedTypes.contains(endpointType))
            {
               subscribedTypes.add(endpointType);
            }
         }
      }
   }

   /**
    * The flag is stored under the brand's toString() in the same preferences file as the ARNs;
    * nothing here ever sets it back to false.
    */
   void enableEndpointType(Brand endPointType)
   {
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(endPointType.toString(), true);
      editor.apply();
   }

   private boolean isEndpointTypeEnabled(Brand endpointType)
   {
      return preferences.getBoolean(endpointType.toString(), false);
   }

   /**
    * Each push-enabled music service is subscribed to exactly one of two topics: the user topic
    * when enabled, the non-user topic otherwise.
    */
   private void subscribeTopics(final Map<String, String> subscriptionList,
                                final String endpointArn)
   {
      for(AppSession.MusicService musicService : supportedTypes)
      {
         final boolean isEnabled = isTypeEnabled(musicService);
         // When a service has become enabled, the old non-user subscription saved in preferences
         // is cancelled and its key dropped, so the endpoint does not stay in both topics.
         if(isEnabled && unsubscribeTopic(typeDisabledTopicKeys.get(musicService)))
         {
            subscriptionList.remove(typeDisabledTopicKeys.get(musicService));
         }
         final String topic = isEnabled ? typeEnabledKeys.get(musicService) : typeDisabledKeys.get(musicService);
         final String subscription = subscribeEndpoint(endpointArn, topic);
         subscriptionList.put(isEnabled ? typeEnabledTopicKeys.get(musicService) : typeDisabledTopicKeys.get(musicService), subscription);
      }
   }

   /**
    * Looks the key up in the saved map, not in the map register is building, and returns true only
    * if a saved subscription was found and unsubscribed; the saved entry itself is not removed.
    */
   private boolean unsubscribeTopic(final String topicKey) {
      final Map<String, String> subscriptionArnMap = getSubscriptionArnMap();
      if(subscriptionArnMap != null)
      {
         final String subscriptionArn = subscriptionArnMap.get(topicKey);
         if(subscriptionArn != null)
         {
            unsubscribe(subscriptionArn);
            return true;
         }
      }
      return false;
   }

   /**
    * Turns a music service on by storing true under its toString(); isTypeEnabled reads the same
    * key with false as the default.
    */
   void enableType(AppSession.MusicService musicService)
   {
      final SharedPreferences.Editor editor = preferences.edit();
      editor.putBoolean(musicService.toString(), true);
      editor.apply();
   }

   boolean isTypeEnabled(AppSession.MusicService musicService)
   {
      return preferences.getBoolean(musicService.toString(), false);
   }

   /**
    * The previous language subscription is cancelled first so a change of device locale does not
    * leave the endpoint in two language topics.
    */
   private void subscribeLanguageTopic(final Map<String, String> subscriptionList,
                                       final String endpointArn)
   {
      unsubscribeTopic(langTopicKey2);
      final String localeTopicArn = getLocaleTopicArn();
      final String subscription = subscribeEndpoint(endpointArn, localeTopicArn);
      subscriptionList.put(langTopicKey2, subscription);
   }

   /**
    * Gets the ARN for the most appropriate language topic.
    * @return the sns locale topic ARN or the default English ARN if no match is found.
    */
   private String getLocaleTopicArn()
   {
      // From API 24 (N) the first entry of the configured locale list is the user's top
      // preference; older versions expose only the single configuration locale.
      Locale locale;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
         final LocaleList locales = appContext.getResources().getConfiguration().getLocales();
         locale = locales.get(0);
      }
      else
      {
         locale = appContext.getResources().getConfiguration().locale;
      }
      final String language = locale.getLanguage();
      final String country = locale.getCountry();
      // Tries the exact language-plus-country topic first and then the language alone; for example
      // fr_CA matches "frCA", while de_AT has no "deAT" entry and falls back to the "de" topic.
      String localeTopic = localeTopicArns.get(language + country);
      if(localeTopic == null)
      {
         localeTopic = languageTopicArns.get(language);
      }
      return localeTopic;
   }

   /**
    * Returns a copy so callers can neither change the internal list nor see later updates to it.
    */
   List<Brand> getSubscribedTypes()
   {
      return new ArrayList<>(subscribedTypes);
   }

   /**
    * Runs on the main looper after the delay; this instance is passed in so the runnable can call
    * back into it.
    */
   private void postRegistration(int intervalMs, final boolean waitingForEndpointDeletion)
   {
      mainHandler.postDelayed(new RegistrationRunnable(this, waitingForEndpointDeletion), intervalMs);
   }

   /**
    * Same scheduling as postRegistration, carrying the endpoint ARN that TokenUnregisterRunnable
    * is built with.
    */
   private void postUnsubscribe(int intervalMs, final String endpointArn)
   {
      mainHandler.postDelayed(new TokenUnregisterRunnable(this, endpointArn), intervalMs);
   }
}
