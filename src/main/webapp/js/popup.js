/*
 * Common scripts of the report and admin pages: element look-up, pop-up windows, the number filter of the
 * page inputs, the column settings drop-down menu and the AJAX call of the log download.
 */

// a page that sorts its list sets sortEnabled=true (NavigationTag's setSort reads it)
var sortEnabled = false;

/** the element of that id, else the first of that name */
function getObj(name) {
	return document.getElementById(name) || document.getElementsByName(name)[0] || null;
}

function popUp_parm(url, width, height, left, top) {
	return window.open(url, '_blank', 'width=' + width + ',height=' + height + ',left=' + left + ',top=' + top
			+ ',scrollbars=yes,resizable=yes');
}

function popUp(url) {
	return popUp_parm(url, 800, 500, 100, 100);
}

function popUp_3(url) {
	return popUp_parm(url, 600, 400, 150, 150);
}

/** popUp(URL&cname=cname_val&ctitle=ctitle_val) */
function popUp_vararg(URL, cname, cname_val, ctitle, ctitle_val) {
	return popUp(URL + '&' + cname + '=' + encodeURIComponent(cname_val) + '&' + ctitle + '=' + encodeURIComponent(ctitle_val));
}

/** onkeypress filter: digits, and one '.' or leading '-' where allowed */
function blockNonNumbers(obj, e, allowDecimal, allowNegative) {
	var key = window.event ? window.event.keyCode : e.which;
	if (!key || key < 32) {
		return true;
	}
	var ch = String.fromCharCode(key);
	return /[0-9]/.test(ch) || (allowDecimal && ch == '.' && obj.value.indexOf('.') < 0)
			|| (allowNegative && ch == '-' && obj.value.length == 0);
}

// the drop-down menu <dt id="ID-ddheader"> / <dd id="ID-ddcontent">: shown on 1, hidden a moment after -1
var ddTimers = {};

function ddMenu(id, d) {
	var content = document.getElementById(id + '-ddcontent');
	clearTimeout(ddTimers[id]);
	if (d == 1) {
		content.style.display = 'block';
	} else {
		ddTimers[id] = setTimeout(function() { content.style.display = 'none'; }, 200);
	}
}

function cancelHide(id) {
	clearTimeout(ddTimers[id]);
}

/** new AJAXInteraction(url, callback).doGet(): callback({txt: response text}) once the answer is in */
function AJAXInteraction(url, callback) {
	this.doGet = function() {
		var req = new XMLHttpRequest();
		req.onreadystatechange = function() {
			if (req.readyState == 4 && callback) {
				callback({txt: req.responseText});
			}
		};
		req.open('GET', url, true);
		req.send(null);
	};
}
