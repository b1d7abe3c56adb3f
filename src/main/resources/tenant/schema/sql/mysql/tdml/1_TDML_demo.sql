INSERT INTO T_TENANT_DEMO (ID_, NAME_, TENANT_ID_) VALUES (UUID(), 'default', '${tenantId}');
