/*
 * Decides who should be told about a user or device event in one cloud, then sends the mail
 * request to a remote mail endpoint with an HTTP PUT. sendMail chooses a path from the EmailProps:
 * with an acting user it checks the device's own product policy first and falls back to merging
 * all of that user's policies; with only recipients it uses the first recipient's policies;
 * otherwise it marks the mail for the user as is. Each chosen policy's restriction map, keyed by
 * template name with comma-separated audiences, goes through getuserRestrictions, which turns the
 * action string into a template key, and then getuserValidation, which sets the toUser flag and
 * the admin notify list. addEmailRestrictionsToMap merges several policies into one map so that a
 * user with many policies gets a single decision. A token, the cloud name and the endpoint URL
 * from CloudConfigRegistry are added last, and any exception is only logged.
 */
package com.zallavia.mail.service.impl;

import com.zallavia.httpclient.util.HttpClientUtil;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.paracloud.constant.CloudConfigRegistry;
import com.zallavia.paracloud.element.DeviceElement;
import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.paracloud.element.EmailRecipent;
import com.zallavia.pcbd.dao.BackupPolicyDao;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.dao.DeviceDao;
import com.zallavia.pcbd.dao.EventHubDao;
import com.zallavia.pcbd.dao.OfficeBackupPolicyDao;
import com.zallavia.pcbd.dao.UserDao;
import com.zallavia.pcbd.domain.ApiGateWayProperties;
import com.zallavia.pcbd.domain.BackupPolicy;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;
import com.zallavia.pcbd.domain.CloudProperties;
import com.zallavia.pcbd.domain.Device;
import com.zallavia.pcbd.domain.DeviceBackupOverView;
import com.zallavia.pcbd.domain.GmailBackupPolicy;
import com.zallavia.pcbd.domain.OfficeBackupPolicy;
import com.zallavia.pcbd.domain.User;
import com.zallavia.pcsd.dao.SyncPolicyDao;
import com.zallavia.pcsd.domain.SyncPolicy;
import com.zallavia.unified.client.token.AzureTokenGenerator;
import com.zallavia.unified.client.token.CachedTokenGenerator;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton bean. Its only fields are the logger, two constants and injected collaborators,
 * so all per-mail state stays in local variables and in the EmailProps passed in.
 */
@Service
public class CloudMailServiceImpl implements CloudMailService {

  private static Logger logger = LogManager.getLogger(CloudMailServiceImpl.class);

  /**
   * The two scheme prefixes are used only to turn the mail endpoint from https into http when the
   * cloud's configuration has HTTP enabled.
   */
  private static final String PREFIX_HTTP = "http://";
  private static final String PREFIX_HTTPS = "https://";

  @Autowired
  private UserDao userDao;

  @Autowired
  private DeviceDao deviceDao;

  @Autowired
  private SyncPolicyDao syncPolicyDao;

  @Autowired
  private BackupPolicyDao backupPolicyDao;

  @Autowired
  private OfficeBackupPolicyDao officeBackupPolicyDao;

  @Autowired
  private CloudDao cloudDao;

  /**
   * Per-cloud configuration, looked up by cloud id at the end of sendMail. It gives the
   * token-validation switch, the base URL and the HTTP switch. Unlike the other collaborators,
   * this field is package-private.
   */
  @Autowired
  CloudConfigRegistry registry;

  /**
   * Supplies the API gateway client id, secret, scope and tenant that are used to get a bearer
   * token when the cloud requires one.
   */
  @Resource
  private EventHubDao eventHubDao;

  /**
   * Works out restrictions and recipients by changing emailProps in place, reassigning it to what
   * each helper returns, and then sends it. Nothing is returned, and every failure, including
   * lookups that throw, ends in the catch at the bottom, so callers cannot tell whether the mail
   * went out.
   */
  @Override
  public void sendMail(Cloud cloud, EmailProps emailProps) {

    logger.debug("calling send emails  new...");
    // The request factory is obtained before the try block, then used at the end to build the
    // RestTemplate.
    HttpComponentsClientHttpRequestFactory requestFactory = HttpClientUtil.getHttpRequestFactory();

    logger.debug(
        emailProps.getActionOn() + "..emailProps.getDeviceUUID()...." + emailProps.getDeviceUUID());

    int cloudId = cloud.getCloudId();
    // All product flags start false, so a missing user leaves every product disabled. Each branch
    // below overwrites the flags from the user it loads, and later conditions in the same branch
    // read them.
    boolean isExchangeBackupEnabled = false;
    boolean isOdbBackupEnabled = false;
    boolean isBackupEnabled = false;
    boolean isSyncEnabled = false;
    boolean isSharePointEnabled = false;
    boolean isGmailBkpEnabled = false;
    boolean isGdriveBkpEnabled = false;
    try {

      // Path one: actionOn names the user the action was taken on. Device-specific policies are
      // tried first. The user-level merge runs only if none of them produced restrictions.
      if (!StringUtils.isEmpty(emailProps.getActionOn())) {

        DeviceBackupOverView deviceBkpOverviewInfoByUUID = null;

        List<String> policyNames = null;
        // Acts as the marker for whether a device policy was found. If it is still null or empty
        // after the device checks, the fallback user-level merge runs.
        Map<String, String> userEmailRestrictions = null;
        if (!StringUtils.isEmpty(emailProps.getDeviceUUID())) {

          logger.debug("..emailProps.getDeviceUUID()1...." + emailProps.getDeviceUUID());
          String deviceUUID = emailProps.getDeviceUUID();

          // The overview row gives the device type, the owning user name and the policy name for
          // each product. It is null when no device matches the UUID in this cloud.
          deviceBkpOverviewInfoByUUID =
              deviceDao.getDeviceBkpOverviewForDeviceUUID(cloud.getCloudId(), deviceUUID);

          // Only OneDrive, Outlook, SharePoint, Gmail and Google Drive devices reach the owner
          // lookup. The first three types are matched exactly, while the Gmail and Google Drive
          // product names are matched ignoring case.
          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && (deviceBkpOverviewInfoByUUID.getDeviceType().equals("ONEDRIVE")
                  || deviceBkpOverviewInfoByUUID.getDeviceType().equals("OUTLOOK")
                  || deviceBkpOverviewInfoByUUID.getDeviceType().equals("SHAREPOINT")
                  || deviceBkpOverviewInfoByUUID.getDeviceType()
                      .equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())
                  || deviceBkpOverviewInfoByUUID.getDeviceType()
                      .equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct()))) {

            // The owner is found through the overview's user name, not through actionOn. If no
            // such user exists, every flag stays false and none of the product blocks below can
            // match.
            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isOdbBackupEnabled = user.isOnedriveBkpEnabled();
              isExchangeBackupEnabled = user.isExchangeBkpEnabled();
              isSharePointEnabled = user.isSharePointBkpEnabled();
              isBackupEnabled = user.isBackupEnabled();
              isSyncEnabled = user.isSyncEnabled();
              isGmailBkpEnabled = user.isGmailBkpEnabled();
              isGdriveBkpEnabled = user.isGdriveBkpEnabled();
            }

            // A device policy applies only when the owner has that product enabled and the device
            // type matches it. The policy name comes from the overview row, not from the user
            // record.
            if (isOdbBackupEnabled
                && deviceBkpOverviewInfoByUUID.getDeviceType().equals("ONEDRIVE")) {
              logger.debug("..deviceBkpOverviewInfoByUUID.getOneDrivePolicyName()...."
                  + deviceBkpOverviewInfoByUUID.getOneDrivePolicyName());
              OfficeBackupPolicy officeBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                  cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getOneDrivePolicyName(),
                  OfficeBackupPolicy.TYPE.ODB.toString());
              if (officeBackupPolicy != null) {
                // This is stored even if it is an empty map. CollectionUtils.isEmpty treats empty
                // and null alike, so an empty policy map still lets the user-level fallback run.
                userEmailRestrictions = officeBackupPolicy.getEmailsRestriction();
                logger
                    .debug("......actrion and restrictions..... " + emailProps.getAction());
                // The list holds just this one policy, so a read-only-admin audience resolves only
                // the admins tied to this policy.
                policyNames = new ArrayList<String>();
                policyNames.add(officeBackupPolicy.getPolicyName());
                // getuserValidation changes and returns the same object, so a later block in this
                // chain sees the toUser flag and recipients already set by an earlier one.
                emailProps = getuserRestrictions(officeBackupPolicy.getEmailsRestriction(),
                    emailProps, cloud, policyNames);
              }
            }

            if (isExchangeBackupEnabled
                && deviceBkpOverviewInfoByUUID.getDeviceType().equals("OUTLOOK")) {
              logger.debug("..deviceBkpOverviewInfoByUUID.getExchangePolicyName()...."
                  + deviceBkpOverviewInfoByUUID.getExchangePolicyName());
              OfficeBackupPolicy officeBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                  cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getExchangePolicyName(),
                  OfficeBackupPolicy.TYPE.EXCHANGE.toString());
              if (officeBackupPolicy != null) {
                userEmailRestrictions = officeBackupPolicy.getEmailsRestriction();
                logger
                    .debug("......actrion and restrictions..... " + emailProps.getAction());
                policyNames = new ArrayList<String>();
                policyNames.add(officeBackupPolicy.getPolicyName());
                emailProps = getuserRestrictions(officeBackupPolicy.getEmailsRestriction(),
                    emailProps, cloud, policyNames);
              }
            }
          }

          // These three checks sit outside the block above, but their flags can only become true
          // inside it. So they take effect only for a found overview whose owner has the product
          // enabled.
          if (isSharePointEnabled
              && deviceBkpOverviewInfoByUUID.getDeviceType().equals("SHAREPOINT")) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getSharePointPolicyName()...."
                + deviceBkpOverviewInfoByUUID.getSpPolicyName());
            OfficeBackupPolicy sharePointBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getSpPolicyName(),
                OfficeBackupPolicy.TYPE.SHAREPOINT.toString());
            if (sharePointBackupPolicy != null) {
              userEmailRestrictions = sharePointBackupPolicy.getEmailsRestriction();
              logger.debug(
                  "......action and restrictions..... " + emailProps.getAction());
              policyNames = new ArrayList<String>();
              policyNames.add(sharePointBackupPolicy.getPolicyName());
              emailProps = getuserRestrictions(sharePointBackupPolicy.getEmailsRestriction(),
                  emailProps, cloud, policyNames);
            }
          }

          if (isGmailBkpEnabled && deviceBkpOverviewInfoByUUID.getDeviceType()
              .equalsIgnoreCase(Device.TYPE.GMAIL.getProduct())) {
            // Gmail and Google Drive policies are both read through getGmailBackupPolicy. Only the
            // product-type argument tells them apart.
            GmailBackupPolicy gmailBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getGmailPolicyName(),
                GmailBackupPolicy.TYPE.GMAIL.getProductType());

            if (gmailBackupPolicy != null) {
              userEmailRestrictions = gmailBackupPolicy.getEmailsRestriction();
              logger
                  .debug("......action and restrictions..... " + emailProps.getAction());
              policyNames = new ArrayList<String>();
              policyNames.add(gmailBackupPolicy.getPolicyName());
              emailProps = getuserRestrictions(gmailBackupPolicy.getEmailsRestriction(),
                  emailProps, cloud, policyNames);
            }
          }

          if (isGdriveBkpEnabled && deviceBkpOverviewInfoByUUID.getDeviceType()
              .equalsIgnoreCase(Device.TYPE.GOOGLEDRIVE.getProduct())) {

            GmailBackupPolicy gdriveBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getGdrivePolicyName(),
                GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType());
            if (gdriveBackupPolicy != null) {
              userEmailRestrictions = gdriveBackupPolicy.getEmailsRestriction();
              logger
                  .debug("......action and restrictions..... " + emailProps.getAction());
              policyNames = new ArrayList<String>();
              policyNames.add(gdriveBackupPolicy.getPolicyName());
              emailProps = getuserRestrictions(gdriveBackupPolicy.getEmailsRestriction(),
                  emailProps, cloud, policyNames);
            }
          }


        }


        // Fallback for path one: no device, an unknown device type, a disabled product, a missing
        // policy or an empty map. Every policy of the acting user is merged into one map, and one
        // decision is made for the whole map.
        if (CollectionUtils.isEmpty(userEmailRestrictions)) {

          // Collects the name of every policy that adds to the merged map. A "readonlyadmins"
          // audience looks up admins for all of these policies together.
          policyNames = new ArrayList<String>();

          logger.debug("..emailProps.getDeviceUUID()2...." + emailProps.getDeviceUUID());
          // The user is found by actionOn here, and the flags are reloaded from this user,
          // overwriting any values set in the device branch.
          User user = userDao.getUserByName(cloud.getCloudId(), emailProps.getActionOn());
          if (user != null) {

            logger.debug("..emailProps.getDeviceUUID()...." + emailProps.getDeviceUUID());

            isOdbBackupEnabled = user.isOnedriveBkpEnabled();
            isExchangeBackupEnabled = user.isExchangeBkpEnabled();
            isBackupEnabled = user.isBackupEnabled();
            isSyncEnabled = user.isSyncEnabled();
            isSharePointEnabled = user.isSharePointBkpEnabled();
            isGmailBkpEnabled = user.isGmailBkpEnabled();
            isGdriveBkpEnabled = user.isGdriveBkpEnabled();

            BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloud.getCloudId(),
                cloud.getCloudName(), user.getPolicyName());


            // The merged map. The first policy added is copied whole, and each later one adds its
            // audiences to every template key.
            Map<String, String> emailsRestrictionMap = new HashMap<String, String>();
            // The backup policy counts when backup is enabled. It also counts, even with backup
            // disabled, for user-blocked, user-delete, device-deleted and auto-device-deleted, and
            // for device-blocked when the acting user is a server-type user.
            if (isBackupEnabled || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted")
                || emailProps.getAction().equalsIgnoreCase("auto-device-deleted")
                || (User.TYPE.SERVER.toString().equals(emailProps.getActionOnUserType())
                    && emailProps.getAction().equalsIgnoreCase("device-blocked"))) {

              if (backupPolicy != null && !CollectionUtils.isEmpty(backupPolicy.getEmailsRestriction())) {

                // For actions that are not device events, the policy is always merged. For
                // device-blocked, device-deleted and their auto variants, it is merged only if the
                // device name does not end with the Exchange, OneDrive or SharePoint suffix.
                // Example: device-deleted on a name ending in the Exchange suffix is skipped here
                // and picked up by the Exchange block.
                if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                    || emailProps.getAction().equalsIgnoreCase("device-deleted")
                    || emailProps.getAction().equalsIgnoreCase("auto-device-blocked")
                    || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

                  addEmailRestrictionsToMap(emailsRestrictionMap, backupPolicy.getEmailsRestriction());
                  policyNames.add(backupPolicy.getPolicyName());
                } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && !(emailProps.getDeviceName()
                    .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_EXCHANGE.getSuffix())
                    || emailProps.getDeviceName()
                        .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_ONEDRIVE.getSuffix())
                    || emailProps.getDeviceName()
                        .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_SHAREPOINT.getSuffix()))) {
                  addEmailRestrictionsToMap(emailsRestrictionMap, backupPolicy.getEmailsRestriction());
                  policyNames.add(backupPolicy.getPolicyName());
                }
              }
            }

            // All five product policies are fetched whatever the flags say. The flag and action
            // tests below decide whether each one adds to the map.
            OfficeBackupPolicy exchangeBackupPolicy =
                officeBackupPolicyDao.getOfficeBackupPolicy(cloud.getCloudId(),
                    user.getExchangePolicyName(), OfficeBackupPolicy.TYPE.EXCHANGE.toString());

            OfficeBackupPolicy odbBackupPolicy =
                officeBackupPolicyDao.getOfficeBackupPolicy(cloud.getCloudId(),
                    user.getOneDrivePolicyName(), OfficeBackupPolicy.TYPE.ODB.toString());


            OfficeBackupPolicy sharePointBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                cloud.getCloudId(), user.getSpPolicyName(), OfficeBackupPolicy.TYPE.SHAREPOINT.toString());

            GmailBackupPolicy gmailBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), user.getGmailPolicyName(), GmailBackupPolicy.TYPE.GMAIL.getProductType());
            GmailBackupPolicy gdriveBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), user.getGdrivePolicyName(), GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType());
            // Exchange follows the backup pattern in reverse. For device-deleted or
            // auto-device-deleted, and for device-blocked (reached only with the flag on), the
            // policy counts only when the device name ends with the Exchange suffix. Any other
            // action merges it whenever the outer test passes.
            if (exchangeBackupPolicy != null && (isExchangeBackupEnabled
                || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted")
                || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

              logger.debug(DeviceElement.DeviceNameSuffix.MICROSOFT_EXCHANGE.getSuffix());
              if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                  || emailProps.getAction().equalsIgnoreCase("device-deleted")
                  || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {
                addEmailRestrictionsToMap(emailsRestrictionMap, exchangeBackupPolicy.getEmailsRestriction());
                policyNames.add(exchangeBackupPolicy.getPolicyName());
              } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && emailProps.getDeviceName()
                  .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_EXCHANGE.getSuffix())) {
                addEmailRestrictionsToMap(emailsRestrictionMap, exchangeBackupPolicy.getEmailsRestriction());
                policyNames.add(exchangeBackupPolicy.getPolicyName());
              }
            }
            // OneDrive uses the same rule as Exchange, matched against the OneDrive device-name
            // suffix.
            if (odbBackupPolicy != null && (isOdbBackupEnabled
                || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted")
                || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

              if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                  || emailProps.getAction().equalsIgnoreCase("device-deleted")
                  || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {
                addEmailRestrictionsToMap(emailsRestrictionMap, odbBackupPolicy.getEmailsRestriction());
                policyNames.add(odbBackupPolicy.getPolicyName());
              } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && emailProps.getDeviceName()
                  .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_ONEDRIVE.getSuffix())) {
                addEmailRestrictionsToMap(emailsRestrictionMap, odbBackupPolicy.getEmailsRestriction());
                policyNames.add(odbBackupPolicy.getPolicyName());
              }
            }

            // SharePoint uses auto-site-deleted in the places where the other products use
            // auto-device-deleted, so auto-device-deleted does not bring in a disabled SharePoint
            // policy.
            if (sharePointBackupPolicy != null
                && (isSharePointEnabled || emailProps.getAction().equalsIgnoreCase("user-blocked")
                    || emailProps.getAction().equalsIgnoreCase("user-delete")
                    || emailProps.getAction().equalsIgnoreCase("device-deleted")
                    || emailProps.getAction().equalsIgnoreCase("auto-site-deleted"))) {
              if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                  || emailProps.getAction().equalsIgnoreCase("device-deleted")
                  || emailProps.getAction().equalsIgnoreCase("auto-site-deleted"))) {

                addEmailRestrictionsToMap(emailsRestrictionMap,sharePointBackupPolicy.getEmailsRestriction());
                policyNames.add(sharePointBackupPolicy.getPolicyName());
              } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && emailProps.getDeviceName()
                  .endsWith(DeviceElement.DeviceNameSuffix.MICROSOFT_SHAREPOINT.getSuffix())) {

                addEmailRestrictionsToMap(emailsRestrictionMap,sharePointBackupPolicy.getEmailsRestriction());
                policyNames.add(sharePointBackupPolicy.getPolicyName());
              }
            }

            // The sync policy is fetched with an empty second argument and has no device-name
            // rule. Among the auto actions only neither variant lets a disabled sync policy in;
            // the plain device-deleted does.
            SyncPolicy syncPolicy =
                syncPolicyDao.getSyncPolicy(cloud.getCloudId(), "", user.getSyncPolicyName());
            if (syncPolicy != null && (isSyncEnabled || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted"))) {

              // Only a non-empty sync map is merged. That keeps the sync policy's name out of the
              // read-only-admin lookup when it restricts nothing.
              if (!CollectionUtils.isEmpty(syncPolicy.getEmailsRestriction())) {

                addEmailRestrictionsToMap(emailsRestrictionMap,syncPolicy.getEmailsRestriction());
                
                policyNames.add(syncPolicy.getPolicyName());
              }
            }

            // Gmail follows the Exchange rule, using the GMAIl suffix constant as it is spelled in
            // DeviceNameSuffix.
            if (gmailBackupPolicy != null && (isGmailBkpEnabled
                || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted")
                || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

              if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                  || emailProps.getAction().equalsIgnoreCase("device-deleted")
                  || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

                addEmailRestrictionsToMap(emailsRestrictionMap,gmailBackupPolicy.getEmailsRestriction());
                policyNames.add(gmailBackupPolicy.getPolicyName());
              } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && emailProps.getDeviceName()
                  .endsWith(DeviceElement.DeviceNameSuffix.GMAIl.getSuffix())) {

                addEmailRestrictionsToMap(emailsRestrictionMap,gmailBackupPolicy.getEmailsRestriction());
                policyNames.add(gmailBackupPolicy.getPolicyName());
              }
            }

            // Google Drive follows the same rule, using the GOOGLE_DRIVE device-name suffix.
            if (gdriveBackupPolicy != null && (isGdriveBkpEnabled
                || emailProps.getAction().equalsIgnoreCase("user-blocked")
                || emailProps.getAction().equalsIgnoreCase("user-delete")
                || emailProps.getAction().equalsIgnoreCase("device-deleted")
                || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

              if (!(emailProps.getAction().equalsIgnoreCase("device-blocked")
                  || emailProps.getAction().equalsIgnoreCase("device-deleted")
                  || emailProps.getAction().equalsIgnoreCase("auto-device-deleted"))) {

                addEmailRestrictionsToMap(emailsRestrictionMap,gdriveBackupPolicy.getEmailsRestriction());
                policyNames.add(gdriveBackupPolicy.getPolicyName());
              } else if (!StringUtils.isEmpty(emailProps.getDeviceName()) && emailProps.getDeviceName()
                  .endsWith(DeviceElement.DeviceNameSuffix.GOOGLE_DRIVE.getSuffix())) {
                addEmailRestrictionsToMap(emailsRestrictionMap,gdriveBackupPolicy.getEmailsRestriction());
                policyNames.add(gdriveBackupPolicy.getPolicyName());
              }
            }

            // If nothing was merged, emailProps is left as it came in, including its original
            // toUser value and recipients.
            if (!CollectionUtils.isEmpty(emailsRestrictionMap)) {
              for (Map.Entry<String, String> entry : emailsRestrictionMap.entrySet()) {
                logger.debug("Key = " + entry.getKey() + ", Value = " + entry.getValue());
              }
              // One call decides the mail for the union of all contributing policies, and
              // policyNames carries every one of their names.
              emailProps = getuserRestrictions(emailsRestrictionMap, emailProps, cloud, policyNames);
            }
          }
        }


      } else if (!CollectionUtils.isEmpty(emailProps.getRecipents())
          && !StringUtils.isEmpty(emailProps.getRecipents().get(0).getUserName())) {

        List<String> policyNames = null;
        Map<String, String> userEmailRestrictions = null;
        // Here each device type reloads the owner and reads only its own flag. OneDrive, Exchange
        // and SharePoint need that flag, while Gmail and Google Drive apply their policy whenever
        // it exists. All five type names are compared exactly.
        if (!StringUtils.isEmpty(emailProps.getDeviceUUID())) {

          logger.debug("..emailProps.getDeviceUUID()3...." + emailProps.getDeviceUUID());
          String deviceUUID = emailProps.getDeviceUUID();
          DeviceBackupOverView deviceBkpOverviewInfoByUUID =
              deviceDao.getDeviceBkpOverviewForDeviceUUID(cloud.getCloudId(), deviceUUID);

          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && deviceBkpOverviewInfoByUUID.getDeviceType().equals("ONEDRIVE")) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getOneDrivePolicyName()...."
                + deviceBkpOverviewInfoByUUID.getOneDrivePolicyName());

            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isOdbBackupEnabled = user.isOnedriveBkpEnabled();
            }

            OfficeBackupPolicy officeBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getOneDrivePolicyName(),
                OfficeBackupPolicy.TYPE.ODB.toString());

            // The policy and the owner's OneDrive flag are both required. Without a user, the flag
            // stays at its initial false.
            if (officeBackupPolicy != null && isOdbBackupEnabled) {

              userEmailRestrictions = officeBackupPolicy.getEmailsRestriction();

              policyNames = new ArrayList<String>();
              policyNames.add(officeBackupPolicy.getPolicyName());

              emailProps =
                  getuserRestrictions(userEmailRestrictions, emailProps, cloud, policyNames);


            }
          }
          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && deviceBkpOverviewInfoByUUID.getDeviceType().equals("OUTLOOK")) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getExchangePolicyName()...."
                + deviceBkpOverviewInfoByUUID.getExchangePolicyName());

            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isExchangeBackupEnabled = user.isExchangeBkpEnabled();
            }

            OfficeBackupPolicy officeBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getExchangePolicyName(),
                OfficeBackupPolicy.TYPE.EXCHANGE.toString());

            if (officeBackupPolicy != null && isExchangeBackupEnabled) {

              userEmailRestrictions = officeBackupPolicy.getEmailsRestriction();

              policyNames = new ArrayList<String>();
              policyNames.add(officeBackupPolicy.getPolicyName());

              emailProps =
                  getuserRestrictions(userEmailRestrictions, emailProps, cloud, policyNames);


            }
          }

          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && deviceBkpOverviewInfoByUUID.getDeviceType().equals("SHAREPOINT")) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getSPPolicyName()...."
                + deviceBkpOverviewInfoByUUID.getSpPolicyName());

            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isSharePointEnabled = user.isSharePointBkpEnabled();
            }

            OfficeBackupPolicy officeBackupPolicy = officeBackupPolicyDao.getOfficeBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getSpPolicyName(),
                OfficeBackupPolicy.TYPE.SHAREPOINT.toString());

            if (officeBackupPolicy != null && isSharePointEnabled) {

              userEmailRestrictions = officeBackupPolicy.getEmailsRestriction();

              policyNames = new ArrayList<String>();
              policyNames.add(officeBackupPolicy.getPolicyName());

              emailProps =
                  getuserRestrictions(userEmailRestrictions, emailProps, cloud, policyNames);


            }
          }
          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && deviceBkpOverviewInfoByUUID.getDeviceType()
                  .equals(Device.TYPE.GMAIL.getProduct())) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getGmailPolicyName()...."
                + deviceBkpOverviewInfoByUUID.getGmailPolicyName());

            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isGmailBkpEnabled = user.isGmailBkpEnabled();
            }

            GmailBackupPolicy gmailBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getGmailPolicyName(),
                GmailBackupPolicy.TYPE.GMAIL.getProductType());

            // The Gmail policy is applied whenever it is found, whatever the owner's Gmail flag
            // says.
            if (gmailBackupPolicy != null) {
              userEmailRestrictions = gmailBackupPolicy.getEmailsRestriction();

              policyNames = new ArrayList<String>();
              policyNames.add(gmailBackupPolicy.getPolicyName());

              emailProps = getuserRestrictions(gmailBackupPolicy.getEmailsRestriction(),
                  emailProps, cloud, policyNames);
            }
          }
          if (deviceBkpOverviewInfoByUUID != null
              && !StringUtils.isEmpty(deviceBkpOverviewInfoByUUID.getDeviceType())
              && deviceBkpOverviewInfoByUUID.getDeviceType()
                  .equals(Device.TYPE.GOOGLEDRIVE.getProduct())) {
            logger.debug("..deviceBkpOverviewInfoByUUID.getGdrivePolicyName()...."
                + deviceBkpOverviewInfoByUUID.getGdrivePolicyName());

            User user = userDao.getUserByName(cloud.getCloudId(),
                deviceBkpOverviewInfoByUUID.getUserName());
            if (user != null) {
              isGdriveBkpEnabled = user.isGdriveBkpEnabled();
            }

            GmailBackupPolicy gdriveBackupPolicy = officeBackupPolicyDao.getGmailBackupPolicy(
                cloud.getCloudId(), deviceBkpOverviewInfoByUUID.getGdrivePolicyName(),
                GmailBackupPolicy.TYPE.GOOGLEDRIVE.getProductType());

            if (gdriveBackupPolicy != null) {
              userEmailRestrictions = gdriveBackupPolicy.getEmailsRestriction();

              policyNames = new ArrayList<String>();
              policyNames.add(gdriveBackupPolicy.getPolicyName());

              emailProps = getuserRestrictions(gdriveBackupPolicy.getEmailsRestriction(),
                  emailProps, cloud, policyNames);
            }
          }
        }

        // Fallback for path two. There is no merge: the sync policy and the backup policy are each
        // applied by their own call to the same emailProps, so the backup decision runs second and
        // can overwrite what the sync call set.
        if (CollectionUtils.isEmpty(userEmailRestrictions)) {
          logger.debug("..emailProps.getDeviceUUID()4....");
          User user = userDao.getUserByName(cloud.getCloudId(),
              emailProps.getRecipents().get(0).getUserName());
          if (user != null) {

            // Only the backup and sync flags are reloaded from the first recipient's user.
            isBackupEnabled = user.isBackupEnabled();
            isSyncEnabled = user.isSyncEnabled();

            SyncPolicy syncPolicy =
                syncPolicyDao.getSyncPolicy(cloud.getCloudId(), "", user.getSyncPolicyName());
            if (syncPolicy != null && isSyncEnabled) {
              policyNames = new ArrayList<String>();
              policyNames.add(syncPolicy.getPolicyName());
              emailProps = getuserRestrictions(syncPolicy.getEmailsRestriction(), emailProps, cloud,
                  policyNames);
            }

            BackupPolicy backupPolicy = backupPolicyDao.getBackupPolicy(cloud.getCloudId(),
                cloud.getCloudName(), user.getPolicyName());

            // If the backup policy is not applied but the user has a sync policy name, toUser is
            // forced true. Example: a sync-only user whose sync restriction omits "users" ends
            // with toUser false after the sync call, and is then set back to true here.
            if (backupPolicy != null && isBackupEnabled) {

              policyNames = new ArrayList<String>();
              policyNames.add(backupPolicy.getPolicyName());

              emailProps = getuserRestrictions(backupPolicy.getEmailsRestriction(), emailProps,
                  cloud, policyNames);
            } else if (!StringUtils.isEmpty(user.getSyncPolicyName())) {
              emailProps.setToUser(true);
            }

          }
        }

      } else {
        // Path three: there is no acting user and no named first recipient, so the mail is marked
        // for the user without any policy filtering.
        logger.debug(".....here........");
        emailProps.setToUser(true);
      }

      // When the cloud's configuration asks for validated tokens, a token is fetched with the
      // gateway credentials for this cloud and attached to the payload. The generators are created
      // fresh on each call.
      if (registry.get(cloudId).isValidateAuthToken()) {
        AzureTokenGenerator generator = new AzureTokenGenerator();
        CachedTokenGenerator cachedgenerator = new CachedTokenGenerator(generator);
        ApiGateWayProperties gateWayProperties = eventHubDao.getApiGateWayProperties(cloudId);
        String token = cachedgenerator.getToken(gateWayProperties.getClientId(),
            gateWayProperties.getClientSecret(), gateWayProperties.getScope(),
            gateWayProperties.getTenantId());
        emailProps.setToken(token);
      }

      // The cloud name is set after every policy decision, so the restriction helpers never see or
      // change it.
      emailProps.setCloudName(cloud.getCloudName());

      // A new RestTemplate is built for each mail, with Jackson as its only converter, so the
      // EmailProps body is sent as JSON.
      RestTemplate restTemplate = new RestTemplate(requestFactory);
      List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
      messageConverters.add(new MappingJackson2HttpMessageConverter());
      restTemplate.setMessageConverters(messageConverters);

      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      HttpEntity<EmailProps> entity = new HttpEntity<>(emailProps, headers);

      // The endpoint is the cloud's configured base URL followed by the fixed mail path, with no
      // check for a trailing slash on the base.
      String url = registry.get(cloudId).getPropertyFileValueParacloudUrl() +
          "/paramail/send/mail/";

      if (registry.get(cloudId).isHttpEnabled()) {
        url = url.replace(PREFIX_HTTPS, PREFIX_HTTP);
      }

      logger.debug(cloud.getCloudName() + "....ParaMail url={} and is Http enabled={}", url,
          registry.get(cloudId).isHttpEnabled());
      // PUT returns no body. An error status thrown by RestTemplate is caught below like any other
      // exception.
      restTemplate.put(url, entity);
    } catch (Exception e) {
      // The exception is passed as a parameter placeholder and only logged. The method returns
      // normally either way.
      logger.error("An error occurred e={}", e);
    }
  }

  /**
   * Merges one policy's restrictions into the combined map. If the combined map is empty, the
   * policy's map is copied whole. Otherwise, for each key, the comma-separated audiences are
   * unioned in order of first appearance. Example: combined {deviceDeleted:"admins"} plus
   * {deviceDeleted:"users,admins", userBlocked:"users"} gives {deviceDeleted:"admins,users",
   * userBlocked:"users"}.
   */
  private void addEmailRestrictionsToMap(Map<String, String> combinedEmailRestriction, 
                                          Map<String, String> individualEmailRestrictions) {

    try {
      if(combinedEmailRestriction.isEmpty()){
        combinedEmailRestriction.putAll(individualEmailRestrictions);
      } else {
        for (String action : individualEmailRestrictions.keySet()){
          String individualUserRestriction = individualEmailRestrictions.get(action);
          // Tokens are split on commas with no trimming and compared exactly, so "users" and "
          // users" count as different audiences.
          List<String> individualUserRestrictionList = new ArrayList<String>(Arrays.asList(individualUserRestriction.split(",")));
          // A key that is missing or blank in the combined map takes the incoming value as is,
          // without splitting.
          if(!StringUtils.isEmpty(combinedEmailRestriction.get(action))){

            List<String> combinedUserRestrictionList = new ArrayList<String>(Arrays.asList(combinedEmailRestriction.get(action).split(",")));
            for(String userType : individualUserRestrictionList){
              if(!combinedUserRestrictionList.contains(userType)) {
                combinedUserRestrictionList.add(userType);
              }
            }
            combinedEmailRestriction.put(action, String.join(",", combinedUserRestrictionList));
          } else {
            combinedEmailRestriction.put(action, individualUserRestriction);
          }
        }
      }
    } catch(Exception e) {
        // An exception, for example from a null value, stops the merge part way. Keys already
        // written stay in the combined map.
        logger.error("An error has occurred e={}", e);
    }
  }

  /**
   * Turns the action string into a restriction template key. Several actions share a key: both
   * device-blocked forms map to deviceBlocked, all three deletion forms to deviceDeleted, and both
   * user-creation forms to createUser. The switch is exact and case-sensitive, and a null action
   * throws NullPointerException, which ends up in sendMail's catch.
   */
  private EmailProps getuserRestrictions(Map<String, String> userEmailRestrictions, EmailProps email,
      Cloud cloud, List<String> policyNames) {

    switch (email.getAction()) {
      case "user-blocked":
        return getuserValidation("userBlocked", userEmailRestrictions, email, cloud, policyNames);

      case "user-delete":
        return getuserValidation("userDeleted", userEmailRestrictions, email, cloud, policyNames);

      case "device-blocked":
        return getuserValidation("deviceBlocked", userEmailRestrictions, email, cloud, policyNames);

      case "auto-device-blocked":
        return getuserValidation("deviceBlocked", userEmailRestrictions, email, cloud, policyNames);

      case "device-deleted":
        return getuserValidation("deviceDeleted", userEmailRestrictions, email, cloud, policyNames);

      case "auto-device-deleted":
        return getuserValidation("deviceDeleted", userEmailRestrictions, email, cloud, policyNames);

      case "auto-site-deleted":
        return getuserValidation("deviceDeleted", userEmailRestrictions, email, cloud, policyNames);

      case "decoupled-device":
        return getuserValidation("deviceDecoupled", userEmailRestrictions, email, cloud, policyNames);

      case "first-backup-completed":
        return getuserValidation("firstBkpCompleted", userEmailRestrictions, email, cloud, policyNames);

      case "restore-initiated":
        return getuserValidation("restoreInitiated", userEmailRestrictions, email, cloud, policyNames);

      case "restore-completed":
        return getuserValidation("restoreCompleted", userEmailRestrictions, email, cloud, policyNames);

      case "backup-status":
        return getuserValidation("weeklyBkpreport", userEmailRestrictions, email, cloud, policyNames);

      case "backup-limit-reached":
        return getuserValidation("storageLimitReached", userEmailRestrictions, email, cloud, policyNames);

      case "password-reset":
        return getuserValidation("resetPassword", userEmailRestrictions, email, cloud, policyNames);

      case "create-user":
        return getuserValidation("createUser", userEmailRestrictions, email, cloud, policyNames);
        
      case "device-limit-reached":
        return getuserValidation("deviceLimitReached", userEmailRestrictions, email, cloud, policyNames);
        
      case "new-user-first-time-password-set":
          return getuserValidation("createUser", userEmailRestrictions, email, cloud, policyNames);
     
      case "user-limit-reached":
        return getuserValidation("userLimitReached", userEmailRestrictions, email, cloud, policyNames);      

      // An unrecognised action skips every restriction: the mail is marked for the user, and
      // recipients and notify list are left unchanged.
      default:
        email.setToUser(true);
        return email;
    }
  }

  /**
   * Returns true on the first non-null entry whose name is "SMB License Enabled", ignoring case.
   * An empty list gives false.
   */
  private boolean isSMBLicenseEnabled(List<CloudCustomisableDetails> licenseDetails){
    for(CloudCustomisableDetails license: licenseDetails){
      if(license!=null && 
          "SMB License Enabled".equalsIgnoreCase(license.getName())){
        return true;
      }
    }
  return false;
  }


  /**
   * Applies one template's audiences. "users" keeps the mail addressed to its user (toUser true),
   * "admins" adds every admin in the cloud, and "readonlyadmins" adds the read-only admins of the
   * given policies. Names go into a Set, so someone in both admin groups is notified once. The
   * same EmailProps object is changed and returned.
   */
  private EmailProps getuserValidation(String templateName, Map<String, String> userEmailRestrictions,
      EmailProps email, Cloud cloud, List<String> policyNames) {

    List<EmailRecipent> notifyRecipents = new ArrayList<>();
    Set<String> userNames = new HashSet<>();
    List<String> userRestriction = new ArrayList<>();
    // The license flag is worked out before any restriction check, so the license list is read
    // even when the map turns out to be empty.
    boolean isSMBLicenseEnabled = isSMBLicenseEnabled(cloud.getCloudCustomisableDetails());

    // A null or empty map changes nothing here. Only the createUser rule at the end can still
    // apply.
    if (!CollectionUtils.isEmpty(userEmailRestrictions)) {
      Set<String> keySet = userEmailRestrictions.keySet();
      logger.debug("...template.11...." + templateName);
      
      // resetPassword always goes to the user with an empty notify list, whatever the map says,
      // but only when the map is non-empty.
      if(templateName.equalsIgnoreCase("resetPassword")){
        email.setToUser(true);
        email.setNotifyRecipents(notifyRecipents);
        return email;
      }
      // If the template is missing from the map, no names are collected, so toUser and recipients
      // keep their incoming values.
      if (keySet.contains(templateName)) {

        userRestriction = new ArrayList<String>(
            Arrays.asList(userEmailRestrictions.get(templateName).split(",")));
        logger.debug("..restriction..." + userRestriction);

        if (!templateName.equalsIgnoreCase("resetPassword") && userRestriction.contains("users")){
          email.setToUser(true);
        }
        if (userRestriction.contains("admins")) {
          List<User> users = userDao.getAllAdmins(cloud.getCloudId(), cloud.getCloudName());
          for (User user : users) {
            userNames.add(user.getUserName());
          }
        }

        if (userRestriction.contains("readonlyadmins")) {

          List<User> users =
              userDao.getAllReadOnlyAdminsForPolicyName(cloud.getCloudId(), policyNames);
          for (User user : users) {
            userNames.add(user.getUserName());
          }
        }
        // Without "users", recipients are cleared and toUser is set false, except for createUser.
        // Example: deviceDeleted "admins" clears recipients, then the admins are loaded and toUser
        // is turned back on below.
        if (!userRestriction.contains("users") && !templateName.equalsIgnoreCase("createUser")) {
          logger.debug("... no user so clear recipients....");
          email.setRecipents(new ArrayList<>());
          email.setToUser(false);
        }
      }


      // The notify list is set only when at least one admin name was collected. Otherwise any
      // earlier notify list on the object stays as it was.
      if (!CollectionUtils.isEmpty(userNames)) {
        for (String userName : userNames) {

          logger.debug(email.isToUser() + "... usend mail to user .... " + userName);
          User user = userDao.getUserByName(cloud.getCloudId(), userName);
          if (user != null) {
            // With the SMB license, a user named "custadmin" (ignoring case) has this loaded
            // copy's email replaced by the cloud's provisioning email before the recipient is
            // built.
            if (isSMBLicenseEnabled && user.getUserName().equalsIgnoreCase("custadmin")) {
              CloudProperties cloudProperties = cloudDao.getCloudProperties(cloud.getCloudId());
              user.setEmailId(cloudProperties.getCppProvisioningEmailId());
            }
            // Inactive users are skipped, so the notify list can end up empty even when names were
            // collected.
            if (user.isActive()) {
              EmailRecipent emailRecipent = new EmailRecipent();
              emailRecipent.setUserName(user.getUserName());
              emailRecipent.setEmail(user.getEmailId());
              notifyRecipents.add(emailRecipent);
            }
          }
        }

        // When the users audience was excluded, toUser is switched back on together with the
        // notify list, except for weeklyBkpreport, which keeps toUser false. Both branches set the
        // same list.
        if (!email.isToUser() && !templateName.equalsIgnoreCase("weeklyBkpreport")) {
          logger.debug("....user is false..so set to true.. so send to reciepients...");
          email.setToUser(true);
          email.setNotifyRecipents(notifyRecipents);
        } else {
          logger.debug("....user is true... and notify reciepients...");
          email.setNotifyRecipents(notifyRecipents);
        }
      }
    }
    // createUser always ends with toUser true, even with no restriction map and even when the
    // users audience was omitted.
    if(templateName.equalsIgnoreCase("createUser")){
      email.setToUser(true);
    }
    return email;
  }

}
