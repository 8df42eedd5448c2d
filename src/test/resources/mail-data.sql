-- Cloud 7 for the tests. ann is under several policies; max under BKP2 alone; sue under a sync
-- policy alone. adam is an admin and a read-only admin; ina an inactive admin.
DELETE FROM users;
DELETE FROM readonly_admin_policies;
DELETE FROM devices;
DELETE FROM policies;
DELETE FROM policy_emails_restrictions;
DELETE FROM cloud_properties;
DELETE FROM api_gateway_properties;
INSERT INTO users (cloud_id, user_name, email_id, backup_enabled, exchange_bkp_enabled,
    onedrive_bkp_enabled, gmail_bkp_enabled, policy_name, exchange_policy_name,
    one_drive_policy_name, gmail_policy_name, sync_policy_name)
  VALUES (7, 'ann', 'ann@t.example', TRUE, TRUE, TRUE, TRUE, 'BKP', 'EXO', 'ODB1', 'GM1', 'SYNC');
INSERT INTO users (cloud_id, user_name, email_id, backup_enabled, policy_name)
  VALUES (7, 'max', 'max@t.example', TRUE, 'BKP2');
INSERT INTO users (cloud_id, user_name, email_id, sync_enabled, sync_policy_name)
  VALUES (7, 'sue', 'sue@t.example', TRUE, 'SYNC');
INSERT INTO users (cloud_id, user_name, email_id, active, is_admin) VALUES
  (7, 'custadmin', 'custadmin@t.example', TRUE, TRUE),
  (7, 'adam', 'adam@t.example', TRUE, TRUE),
  (7, 'ina', 'ina@t.example', FALSE, TRUE),
  (7, 'rob', 'rob@t.example', TRUE, FALSE),
  (7, 'rose', 'rose@t.example', TRUE, FALSE);
INSERT INTO readonly_admin_policies VALUES
  (7, 'adam', 'BKP'), (7, 'rob', 'BKP'), (7, 'rose', 'EXO'), (7, 'rose', 'GM1');
INSERT INTO devices VALUES (7, 'dev-exo', 'OUTLOOK', 'ann'), (7, 'dev-gm', 'GMAIL', 'ann');
INSERT INTO policies VALUES (7, 'BACKUP', 'BKP'), (7, 'BACKUP', 'BKP2'), (7, 'SYNC', 'SYNC'),
  (7, 'EXCHANGE', 'EXO'), (7, 'ODB', 'ODB1'), (7, 'GMAIL', 'GM1');
INSERT INTO policy_emails_restrictions VALUES
  (7, 'BACKUP', 'BKP', 'userBlocked', 'users,admins'),
  (7, 'BACKUP', 'BKP', 'deviceDeleted', 'users,readonlyadmins'),
  (7, 'BACKUP', 'BKP', 'restoreCompleted', 'admins'),
  (7, 'EXCHANGE', 'EXO', 'userBlocked', 'readonlyadmins'),
  (7, 'EXCHANGE', 'EXO', 'restoreCompleted', 'readonlyadmins'),
  (7, 'ODB', 'ODB1', 'deviceDeleted', 'admins'),
  (7, 'GMAIL', 'GM1', 'restoreCompleted', 'readonlyadmins'),
  (7, 'SYNC', 'SYNC', 'firstBkpCompleted', 'users,admins'),
  (7, 'SYNC', 'SYNC', 'deviceDeleted', 'users'),
  (7, 'BACKUP', 'BKP2', 'deviceBlocked', 'admins'),
  (7, 'BACKUP', 'BKP2', 'deviceDeleted', 'admins'),
  (7, 'BACKUP', 'BKP2', 'createUser', 'admins'),
  (7, 'BACKUP', 'BKP2', 'resetPassword', 'admins'),
  (7, 'BACKUP', 'BKP2', 'weeklyBkpreport', 'admins');
INSERT INTO cloud_properties VALUES (7, 'provisioning@t.example');
INSERT INTO api_gateway_properties VALUES (8, 'client-8', 'secret-8', 'api://mail/.default', 'tenant-8');
