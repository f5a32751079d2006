/*
 * The date picker of the report pages, Calendar.setup (js/calendar-setup.js): a click on the button opens the
 * browser's date input beside it; when the user leaves that input, the date picked or typed is written to inputField
 * in ifFormat and shown in displayArea in daFormat (%Y, %m, %d, %H, %M, %S).
 */
var Calendar = {

	format: function(date, fmt) {
		function two(n) { return (n < 10 ? '0' : '') + n; }
		return fmt.replace('%Y', date.getFullYear()).replace('%m', two(date.getMonth() + 1)).replace('%d', two(date.getDate()))
				.replace('%H', two(date.getHours())).replace('%M', two(date.getMinutes()))
				.replace('%S', two(date.getSeconds()));
	},

	open: function(params) {
		var button = document.getElementById(params.button);
		var input = document.createElement('input');
		input.type = params.showsTime ? 'datetime-local' : 'date';
		input.style.position = 'absolute';
		button.parentNode.insertBefore(input, button.nextSibling);
		// a typed date is complete only when the user is done with the input: on Enter or when it loses focus
		input.onkeydown = function(e) {
			if (e.keyCode == 13) {
				input.blur();
				return false;
			}
		};
		input.onblur = function() {
			if (input.value) {
				var v = input.value.split(/[-T:]/);
				var date = new Date(v[0], v[1] - 1, v[2], v[3] || 0, v[4] || 0);
				document.getElementById(params.inputField).value = Calendar.format(date, params.ifFormat);
				if (params.displayArea) {
					document.getElementById(params.displayArea).innerHTML = Calendar.format(date, params.daFormat || params.ifFormat);
				}
			}
			input.parentNode.removeChild(input);
		};
		input.focus();
	}
};
