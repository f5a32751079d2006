/* Scripts of the search box (WebUtil.generateSearch): element look-up and the date picker of its date filters;
   trim, which the mail form calls. */

function MM_findObj(n) {
	return document.getElementById(n) || document.getElementsByName(n)[0] || null;
}

if (typeof Calendar == 'undefined') {
	document.write('<script type="text/javascript" src="js/calendar.js"></script>'
			+ '<script type="text/javascript" src="js/calendar-setup.js"></script>');
}

function trim(s) {
	return String(s).replace(/^\s+|\s+$/g, '');
}
