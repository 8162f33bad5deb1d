-- Our own XMPP server for the app (stubs/start.sh starts it); data, log, pid and groups file live in /tmp/mivovia-prosody.
run_as_root = true
data_path = "/tmp/mivovia-prosody"
pidfile = "/tmp/mivovia-prosody/prosody.pid"
log = { info = "/tmp/mivovia-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix"; "admin_shell"; "groups"; "register" }
modules_disabled = { "s2s"; "s2s_auth_certs" }
allow_registration = false -- "register" only lets a logged-in user change its password
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
certificates = "/tmp/mivovia-prosody"
groups_file = "/tmp/mivovia-prosody/groups.txt"
prosodyctl_service_warnings = false
VirtualHost "localhost"
