-- The example's data: two clouds, their users, admins, a read-only admin, a device and policies.

-- Cloud 1, acme. carol is an inactive admin; dave is a read-only admin of the Laptops policy.
INSERT INTO users (cloud_id, user_name, email_id, backup_enabled, exchange_bkp_enabled, policy_name,
    exchange_policy_name) VALUES (1, 'alice', 'alice@acme.example', TRUE, TRUE, 'Laptops', 'Mailboxes');
INSERT INTO users (cloud_id, user_name, email_id, active, is_admin) VALUES
  (1, 'custadmin', 'custadmin@acme.example', TRUE, TRUE),
  (1, 'bob', 'bob@acme.example', TRUE, TRUE),
  (1, 'carol', 'carol@acme.example', FALSE, TRUE),
  (1, 'dave', 'dave@acme.example', TRUE, FALSE);
INSERT INTO readonly_admin_policies VALUES (1, 'dave', 'Laptops');
INSERT INTO devices VALUES (1, '5f1c0a2e-alice-outlook', 'OUTLOOK', 'alice');
INSERT INTO policies VALUES (1, 'BACKUP', 'Laptops'), (1, 'EXCHANGE', 'Mailboxes');
INSERT INTO policy_emails_restrictions VALUES
  (1, 'BACKUP', 'Laptops', 'userBlocked', 'users,admins'),
  (1, 'BACKUP', 'Laptops', 'deviceDeleted', 'users,admins'),
  (1, 'BACKUP', 'Laptops', 'restoreCompleted', 'users'),
  (1, 'EXCHANGE', 'Mailboxes', 'userBlocked', 'readonlyadmins'),
  (1, 'EXCHANGE', 'Mailboxes', 'restoreCompleted', 'users,readonlyadmins');
INSERT INTO cloud_properties VALUES (1, 'provisioning@acme.example');

-- Cloud 2, globex, whose ParaMail validates tokens.
INSERT INTO users (cloud_id, user_name, email_id, backup_enabled, policy_name) VALUES
  (2, 'alice', 'alice@globex.example', TRUE, 'Default');
INSERT INTO users (cloud_id, user_name, email_id, active, is_admin) VALUES
  (2, 'frank', 'frank@globex.example', TRUE, TRUE);
INSERT INTO policies VALUES (2, 'BACKUP', 'Default');
INSERT INTO policy_emails_restrictions VALUES (2, 'BACKUP', 'Default', 'userBlocked', 'users,admins');
INSERT INTO api_gateway_properties VALUES
  (2, 'globex-paramail', 'globex-secret', 'api://paramail/.default', 'globex-tenant');
