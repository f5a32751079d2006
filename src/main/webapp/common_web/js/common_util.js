/* Alerts of the report pages: the messages come from the language resources (Lang), unicode escapes included. */

function commonUnicodeAlert(msg) {
	alert(msg);
}

/** the message with its error code */
function commonUnicodeAlertWithArg1(msg, arg) {
	alert(msg + ' (' + arg + ')');
}
