/* Smith client-side form checks. The validation script of each cfform calls _smith_check once per field. */
function _smith_trim(s) {
	return String(s).replace(/^\s+|\s+$/g, "");
}

/* Value of a field: text of an input, selected option values of a select, checked values of a radio or checkbox group. */
function _smith_value(e) {
	var v = [], i;
	if (e.options) {
		for (i = 0; i < e.options.length; i++) {
			if (e.options[i].selected) v.push(e.options[i].value);
		}
		return v.join(",");
	}
	if (e.length && !e.type) {
		for (i = 0; i < e.length; i++) {
			if (e[i].checked) v.push(e[i].value);
		}
		return v.join(",");
	}
	if (e.type == "radio" || e.type == "checkbox") return e.checked ? e.value : "";
	return e.value;
}

function _smith_isDate(v, euro) {
	var m = /^(\d{1,2})[\/.-](\d{1,2})[\/.-](\d{2}|\d{4})$/.exec(v);
	if (!m) return false;
	var d = parseInt(euro ? m[1] : m[2], 10), mo = parseInt(euro ? m[2] : m[1], 10), y = parseInt(m[3], 10);
	if (m[3].length == 2) y += (y < 30 ? 2000 : 1900);
	var t = new Date(y, mo - 1, d);
	return t.getFullYear() == y && t.getMonth() == mo - 1 && t.getDate() == d;
}

function _smith_isCreditCard(v) {
	v = v.replace(/[ -]/g, "");
	if (!/^\d{13,19}$/.test(v)) return false;
	var sum = 0, alt = false, i, n;
	for (i = v.length - 1; i >= 0; i--) {
		n = parseInt(v.charAt(i), 10);
		if (alt) {
			n *= 2;
			if (n > 9) n -= 9;
		}
		sum += n;
		alt = !alt;
	}
	return sum % 10 == 0;
}

/* One check of the validate list; o holds range [min, max], pattern and maxlength. */
function _smith_valid(type, v, o) {
	switch (type) {
		case "integer": return /^[+-]?\d+$/.test(v);
		case "float": case "numeric": return /^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$/.test(v);
		case "range":
			return /^[+-]?(\d+\.?\d*|\.\d+)$/.test(v) && (!o.range || (parseFloat(v) >= o.range[0] && parseFloat(v) <= o.range[1]));
		case "date": case "usdate": return _smith_isDate(v, false);
		case "eurodate": return _smith_isDate(v, true);
		case "time": return /^([01]?\d|2[0-3]):[0-5]\d(:[0-5]\d)?( ?[aApP][mM])?$/.test(v);
		case "boolean": return /^(true|false|yes|no|[+-]?\d+(\.\d+)?)$/i.test(v);
		case "telephone": return /^(\+?1[ .-]?)?\(?[2-9]\d{2}\)?[ .-]?\d{3}[ .-]?\d{4}( ?(x|ext\.?) ?\d+)?$/i.test(v);
		case "zipcode": return /^\d{5}([ -]?\d{4})?$/.test(v);
		case "creditcard": return _smith_isCreditCard(v);
		case "ssn": case "social_security_number": return /^\d{3}[ -]?\d{2}[ -]?\d{4}$/.test(v);
		case "email": return /^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(v);
		case "url": return /^(https?|ftp|file|mailto|news):\S+$/i.test(v);
		case "uuid": return /^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{16}$/i.test(v);
		case "guid": return /^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$/i.test(v);
		case "regex": case "regular_expression": return !o.pattern || new RegExp(o.pattern).test(v);
		case "maxlength": return !o.maxlength || v.length <= o.maxlength;
		case "noblanks": return _smith_trim(v) != "";
	}
	return true;
}

/*
 * Checks field n of form f: required, the comma list of validate types, the range and pattern in o,
 * then the page's onvalidate(form, field, value). On failure onerror(form, name, value, message) runs,
 * or the message is shown and the field gets the focus. Returns false to stop the submit.
 */
function _smith_check(f, n, required, validate, o, message, onerror, onvalidate) {
	var e = f.elements[n];
	if (!e) return true;
	var v = _smith_value(e), ok = true, types, i;
	if (_smith_trim(v) == "") {
		ok = !required;
	} else {
		types = validate ? validate.toLowerCase().split(",") : [];
		for (i = 0; ok && i < types.length; i++) ok = _smith_valid(_smith_trim(types[i]), _smith_trim(v), o);
		if (ok && o.range) ok = _smith_valid("range", _smith_trim(v), o);
		if (ok && o.pattern) ok = _smith_valid("regex", v, o);
		if (ok && onvalidate) ok = onvalidate(f, e, v) !== false;
	}
	if (!ok) {
		if (onerror) {
			onerror(f, n, v, message);
		} else {
			alert(message);
			if (e.focus) e.focus();
		}
	}
	return ok;
}
