-- The tables the DAOs read, run at start. Plain SQL that H2, PostgreSQL and MariaDB all take.

CREATE TABLE IF NOT EXISTS users (
  cloud_id INT NOT NULL,
  user_name VARCHAR(255) NOT NULL,
  email_id VARCHAR(255),
  active BOOLEAN DEFAULT TRUE,
  is_admin BOOLEAN DEFAULT FALSE,
  backup_enabled BOOLEAN DEFAULT FALSE,
  sync_enabled BOOLEAN DEFAULT FALSE,
  exchange_bkp_enabled BOOLEAN DEFAULT FALSE,
  onedrive_bkp_enabled BOOLEAN DEFAULT FALSE,
  share_point_bkp_enabled BOOLEAN DEFAULT FALSE,
  gmail_bkp_enabled BOOLEAN DEFAULT FALSE,
  gdrive_bkp_enabled BOOLEAN DEFAULT FALSE,
  policy_name VARCHAR(255),
  sync_policy_name VARCHAR(255),
  exchange_policy_name VARCHAR(255),
  one_drive_policy_name VARCHAR(255),
  sp_policy_name VARCHAR(255),
  gmail_policy_name VARCHAR(255),
  gdrive_policy_name VARCHAR(255),
  PRIMARY KEY (cloud_id, user_name)
);

-- The policies a read-only admin is assigned to.
CREATE TABLE IF NOT EXISTS readonly_admin_policies (
  cloud_id INT NOT NULL,
  user_name VARCHAR(255) NOT NULL,
  policy_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (cloud_id, user_name, policy_name)
);

CREATE TABLE IF NOT EXISTS devices (
  cloud_id INT NOT NULL,
  device_uuid VARCHAR(255) NOT NULL,
  device_type VARCHAR(64),
  user_name VARCHAR(255),
  PRIMARY KEY (cloud_id, device_uuid)
);

-- policy_type: BACKUP, SYNC, an OfficeBackupPolicy.TYPE or a GmailBackupPolicy product type.
CREATE TABLE IF NOT EXISTS policies (
  cloud_id INT NOT NULL,
  policy_type VARCHAR(32) NOT NULL,
  policy_name VARCHAR(255) NOT NULL,
  PRIMARY KEY (cloud_id, policy_type, policy_name)
);

-- recipients: the comma separated kinds (users, admins, readonlyadmins) a template notifies.
CREATE TABLE IF NOT EXISTS policy_emails_restrictions (
  cloud_id INT NOT NULL,
  policy_type VARCHAR(32) NOT NULL,
  policy_name VARCHAR(255) NOT NULL,
  template_name VARCHAR(64) NOT NULL,
  recipients VARCHAR(255) NOT NULL,
  PRIMARY KEY (cloud_id, policy_type, policy_name, template_name)
);

CREATE TABLE IF NOT EXISTS cloud_properties (
  cloud_id INT NOT NULL PRIMARY KEY,
  cpp_provisioning_email_id VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS api_gateway_properties (
  cloud_id INT NOT NULL PRIMARY KEY,
  client_id VARCHAR(255),
  client_secret VARCHAR(255),
  scope VARCHAR(255),
  tenant_id VARCHAR(255)
);
